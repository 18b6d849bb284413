/*
 * Posts a JSON request for one subcategory's filter options and returns the response data, or null
 * when the server reports an error or the call throws.
 */
package com.elnevia.movies.ui

import android.content.Context
import android.util.Log
import com.elnevia.movies.entities.FilterOptionsResponse
import com.elnevia.movies.webservices.ApiClient
import com.elnevia.movies.webservices.ApiRequestParameters
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun fetchFilterOptions(context: Context, subCategoryId: Int): FilterOptionsResponse? {
   return try {
       val parameters = ApiRequestParameters("get_filter_options_for_sub_category", context).apply {
           put("subcatID", subCategoryId)
       }

       val response = ApiClient.apiService.getFilterOptionsForSubCategory(
           parameters.build()
               .toRequestBody("application/json".toMediaTypeOrNull())
       )

       // Only the literal status "OK" returns response.data; any other status logs the server
       // message and yields null.
       if (response.response == "OK") {
           response.data
       } else {
           Log.e("FilterFetch", "API returned an error for filter options: ${response.message}")
           null
       }
   } catch (e: Exception) {
           Log.e("FilterFetch", "Error fetching filter options", e)
           null
       }
}
