/*
 * Renders a search form as a Compose screen inside an activity and turns the user's choices into
 * an Intent for one of two results activities. SearchContent owns the form state: content type,
 * category, query text, chosen search options, chosen genres and two dialog flags. It hands that
 * state as MutableState holders and snapshot lists to SearchContentLazyColumn, which fills the
 * list, while the genre and category dialogs read and write the same state. canSubmit derives
 * whether the current choices are enough to search, and buildSearchParams turns them into a map
 * keyed by "By …" labels. submitSearch or submitSeriesSearch then forward that map as Intent
 * extras.
 */
package com.elnevia.movies.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.elnevia.movies.R
import com.elnevia.movies.managers.CategoriesAndGenresManager
import com.elnevia.movies.ui.theme.ElneViaBlack
import com.elnevia.movies.ui.theme.ElneViaGray
import com.elnevia.movies.ui.theme.ElneViaRed
import com.elnevia.movies.ui.theme.ElneViaWhite

/**
 * Activity screen built on ActivityBase: it supplies the content area through renderContent and
 * configures the top app bar through the overrides at the end.
 */
class SearchContentScreen : ActivityBase() {

    // Data class to hold category information
    data class Category(val name: String, val value: Int)

    /**
     * Overrides the base hook for the content area; the padding is passed on untouched so the
     * form's list is laid out inside it, over a full-size gradient.
     */
    @Composable
    override fun renderContent(innerPadding: PaddingValues) {
        GradientBackground {
            SearchContent(innerPadding)
        }
    }

    /**
     * All form state lives in remembered holders, so it survives recomposition, though remember
     * alone does not keep it across recreation of the activity.
     */
    @Composable
    fun SearchContent(innerPadding: PaddingValues) {
        // State variables
        val selectedTypeState = remember { mutableStateOf("Movies") }
        // The MutableState object itself is what gets passed down, so any write through it from
        // SearchContentLazyColumn changes selectedType here and restarts the LaunchedEffect below.
        var selectedType by selectedTypeState
        // The default Category("All", 0) shares its value with the first entry of
        // CategorySelectionDialog's list, and the dialog's radio buttons match by value, so this
        // default shows as checked.
        val selectedCategoryState = remember { mutableStateOf(Category("All", 0)) } // Default to All category
        var selectedCategory by selectedCategoryState
        val focusManager = LocalFocusManager.current
        val keyboardController = LocalSoftwareKeyboardController.current
        // Remembered so the same host state object is handed to the list on every recomposition.
        val snackbarHostState = remember { SnackbarHostState() }
        val coroutineScope = rememberCoroutineScope()
        // TextFieldValue also carries cursor and selection, but canSubmit reads only its text.
        val searchQueryState = remember { mutableStateOf(TextFieldValue("")) }
        val searchQuery by searchQueryState
        
        // Comprehensive list of search options
        val allSearchOptions = listOf("Name", "Genre", "StarCast", "Director", "Plot", "Tags")
        // Series offer a subset of the movie options: no StarCast, Director or Tags.
        val seriesSearchOptions = listOf("Name", "Genre", "Plot")
        // Snapshot list of the chosen option names; changes to it trigger recomposition and
        // recompute isSubmitEnabled.
        val searchOptions = remember { mutableStateListOf<String>() }
        // Genre names picked in the dialog, which may include the "All" entry the dialog adds.
        val selectedGenres = remember { mutableStateListOf<String>() }
        
        // Filter search options based on content type
        val availableSearchOptions = if (selectedType == "Movies") allSearchOptions else seriesSearchOptions

        val searchCategoryMap = mapOf(
            "Name" to "By Name",
            "Genre" to "By Genre",
            "StarCast" to "By StarCast",
            "Director" to "By Director",
            "Plot" to "By Plot",
            "Tags" to "By Tags"
        )
        // Reset the chosen search options when the content type changes
        LaunchedEffect(selectedType) {
            // Runs on first composition and again whenever selectedType changes, so switching
            // types drops options the new list may not offer, for example StarCast after a switch
            // to series; selectedGenres is not cleared.
            searchOptions.clear()
        }
        // Initialize state for genre dialog
        val showGenreDialogState = remember { mutableStateOf(false) }
        // Both dialog flags are plain booleans; the genre dialog also needs "Genre" among the
        // chosen options before it appears.
        var showGenreDialog by showGenreDialogState
        val showCategoryDialogState = remember { mutableStateOf(false) }
        var showCategoryDialog by showCategoryDialogState
        // A new manager is built on every recomposition and the list is read again each time; a
        // null result gives an empty list, so the dialog then offers only "All". The movie genres
        // are used whichever content type is selected.
        val categoriesAndGenresManager = CategoriesAndGenresManager(this)
        val genres = categoriesAndGenresManager.getCategoriesAndGenresList()?.movieGenres ?: listOf()
        // remember has no keys, yet the derived value stays current because the lambda reads
        // searchQuery through its state delegate and reads the two snapshot lists, and
        // derivedStateOf recomputes whenever any of them change.
        val isSubmitEnabled = remember {
            derivedStateOf {
                canSubmit(searchQuery.text, searchOptions, selectedGenres)
            }
        }

        // Fills the screen and applies the padding from renderContent.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // SearchContentLazyColumn returns a function that is invoked at once with this
            // LazyListScope, so its items are added to this LazyColumn; the state is passed as
            // holders so the callee can both read and change it.
            SearchContentLazyColumn(
                selectedSearchOptions = searchOptions,
                selectedContentType = selectedTypeState,
                searchQuery = searchQueryState,
                focusManager = focusManager,
                keyboardController = keyboardController,
                currentSearchOptions = availableSearchOptions,
                screen = this@SearchContentScreen,
                selectedGenres = selectedGenres,
                showGenreDialog = showGenreDialogState,
                selectedSearchCategory = selectedCategoryState, // Pass selected category
                showCategoryDialog = showCategoryDialogState,
                isSubmitEnabled = isSubmitEnabled,
                snackbarHostState = snackbarHostState
            )(this)
        }
        // Genre Selection Dialog
        if (showGenreDialog && searchOptions.contains("Genre")) {
            // Shown only while the flag is set and "Genre" is chosen: deselecting Genre hides the
            // dialog even if the flag is still true, and the dialog reappears if Genre is chosen
            // again before the flag is cleared.
            GenreSelectionDialog(
                genres = genres, // List of available genres
                selectedGenres = selectedGenres,
                onDismiss = {
                    showGenreDialog = false
                },
                onGenreToggle = { genre ->
                    searchContentGenreToggle(selectedGenres, genre)
                }
            )
        }
        // Category Selection Dialog for Movies
        if (showCategoryDialog) {
            // A pick stores the category and closes the dialog in the same step, so choosing takes
            // one tap; dismissing without a pick keeps the previous category.
            CategorySelectionDialog(
                selectedCategory = selectedCategory,
                onDismiss = { showCategoryDialog = false },
                onCategorySelect = { category ->
                    selectedCategory = category
                    showCategoryDialog = false
                }
            )
        }
    }
    /**
     * Stateless chip whose selection comes from the caller; the check icon is drawn only when it
     * is selected, and the selected state swaps the translucent gray container for red.
     */
    @Composable
    fun SearchOptionChip(
        option: String,
        isSelected: Boolean,
        onToggle: () -> Unit
    ) {
        FilterChip(
            selected = isSelected,
            onClick = onToggle,
            label = { Text(text = option, color = ElneViaWhite) },
            modifier = Modifier.wrapContentWidth(),
            leadingIcon = if (isSelected) {
                { Icon(imageVector = Icons.Default.Check, contentDescription = null) }
            } else null,
            shape = RoundedCornerShape(20.dp),
            colors = FilterChipDefaults.filterChipColors(
                containerColor = ElneViaGray.copy(alpha = 0.3f),
                labelColor = ElneViaWhite,
                selectedContainerColor = ElneViaRed,
                selectedLabelColor = ElneViaWhite
            )
        )
    }

    /**
     * The whole card is the tap target for opening the genre dialog; the card only displays the
     * chosen genres and never edits them.
     */
    @Composable
    fun GenreSelectionCard(
        selectedGenres: List<String>,
        onShowDialog: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clickable { onShowDialog() },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = ElneViaGray.copy(alpha = 0.2f)
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.select_genres),
                    color = ElneViaWhite
                )
                Spacer(modifier = Modifier.height(8.dp))
                // With nothing chosen a hint is shown instead of an empty row.
                if (selectedGenres.isEmpty()) {
                    Text(
                        text = "Tap to select genres",
                        color = ElneViaWhite.copy(alpha = 0.7f)
                    )
                } else {
                    // Chosen genres sit in one horizontally scrolling row, so a long selection
                    // scrolls rather than wrapping.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        selectedGenres.forEach { genre ->
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = ElneViaWhite.copy(alpha = 0.1f)
                            ) {
                                Text(
                                    text = genre,
                                    color = ElneViaWhite,
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Card that opens the category dialog
    @Composable
    fun CategorySelectionCard(
        selectedCategory: Category,
        onShowDialog: () -> Unit
    ) {
        // Shows only the name of the current category; tapping anywhere on the card opens the
        // dialog.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable { onShowDialog() },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = ElneViaGray.copy(alpha = 0.2f)
            )
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.select_category),
                    color = ElneViaWhite
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = selectedCategory.name,
                    color = ElneViaWhite.copy(alpha = 0.7f)
                )
            }
        }
    }

    /**
     * Stateless: each checkbox's state is worked out from selectedGenres on every composition, and
     * every change goes through onGenreToggle.
     */
    @Composable
    fun GenreSelectionDialog(
        genres: List<String>, // List of available genres
        selectedGenres: List<String>,
        onDismiss: () -> Unit,
        onGenreToggle: (String) -> Unit,
    ) {
        // "All" is offered ahead of the available genres
        val allGenres = listOf("All") + genres

        // Tapping outside or pressing back calls onDismiss, the same callback as the finish
        // button, so the dialog can be closed in any of these ways with the same effect.
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(ElneViaGray, RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                // Genre Selection Header
                Text("Select Genres", style = MaterialTheme.typography.titleMedium)
                // Scrollable Genre List
                LazyColumn {
                    // Rows are built by index over allGenres, so "All" is always row 0.
                    items(allGenres.size) { index ->
                        val genre = allGenres[index]
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onGenreToggle(genre) }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The row and the checkbox both call onGenreToggle, so the whole row
                            // acts as the toggle.
                            Checkbox(
                                checked = selectedGenres.contains(genre),
                                onCheckedChange = { onGenreToggle(genre) } // Toggle selection explicitly
                            )
                            Text(
                                text = genre,
                                modifier = Modifier.padding(start = 8.dp),
                                color = Color.White
                            )
                        }
                    }
                }
                // Finish Selection Button
                Button(
                    onClick = onDismiss, // Close the dialog on button click
                    modifier = Modifier.fillMaxWidth()
                        .padding(top = 16.dp)
                ) {
                    Text("FINISH SELECTION")
                }
            }
        }
    }

    // Category Selection Dialog
    @Composable
    fun CategorySelectionDialog(
        selectedCategory: Category,
        onDismiss: () -> Unit,
        onCategorySelect: (Category) -> Unit
    ) {
        // Prepare category list
        val categories = listOf(
            Category("All", 0),
            Category("Bollywood", 1),
            Category("Hollywood", 2),
            Category("Dubbed", 3)
        )

        // Same layout as the genre dialog, but single-choice over the fixed four categories with
        // values 0 to 3.
        Dialog(onDismissRequest = onDismiss) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(ElneViaGray, RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                // Category Selection Header
                Text("Select Category", style = MaterialTheme.typography.titleMedium)
                // Scrollable Category List
                LazyColumn {
                    items(categories.size) { index ->
                        val category = categories[index]
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onCategorySelect(category) }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Matches by value, not by name or instance, so a Category equal in
                            // value to a list entry marks that row.
                            RadioButton(
                                selected = selectedCategory.value == category.value,
                                onClick = { onCategorySelect(category) }
                            )
                            Text(
                                text = category.name,
                                modifier = Modifier.padding(start = 8.dp),
                                color = Color.White
                            )
                        }
                    }
                }
                // Finish Selection Button
                Button(
                    onClick = onDismiss, // Close the dialog on button click
                    modifier = Modifier.fillMaxWidth()
                        .padding(top = 16.dp)
                ) {
                    Text("FINISH SELECTION")
                }
            }
        }
    }

    /**
     * Maps each chosen option to its "By …" key. For example, query "bat", options ["Name",
     * "Genre"] and genres ["Action", "Drama"] give {"By Name": "bat", "By Genre": "Action,Drama"}.
     */
    internal fun buildSearchParams(searchQuery: String, selectedOptions: List<String>, selectedGenres: List<String>): Map<String, String> {
        val params = mutableMapOf<String, String>()
        val searchCategoryMap = mapOf(
            "Name" to "By Name",
            "Genre" to "By Genre",
            "StarCast" to "By StarCast",
            "Director" to "By Director",
            "Plot" to "By Plot",
            "Tags" to "By Tags"
        )

        // An option missing from the map keeps its own name as the key; a repeated option writes
        // the same key again.
        selectedOptions.forEach { option ->
            val mappedOption = searchCategoryMap[option] ?: option

            when (option) {
                "Genre" -> {
                    // The genre entry is left out when no genre is chosen or when "All" is among
                    // them, even alongside others; ["All", "Drama"] therefore adds nothing.
                    if (selectedGenres.isNotEmpty() && !selectedGenres.contains("All")) {
                        params[mappedOption] = selectedGenres.joinToString(",")
                    }
                }
                else -> {
                    // Every non-genre option gets the same query string, passed as typed and not
                    // trimmed.
                    params[mappedOption] = searchQuery
                }
            }
        }

        return params
    }

    /**
     * Decides whether the chosen options give enough to search; either the text part or the genre
     * part is enough on its own.
     */
    private fun canSubmit(
        searchQuery: String,
        searchOptions: List<String>,
        selectedGenres: List<String>,
    ): Boolean {
        // With no options chosen there is nothing to search by, whatever the query holds.
        if (searchOptions.isEmpty()) return false

        val otherThanGenre = searchOptions.filter { it != "Genre" }

        // Search query is only needed for non-Genre options
        val validOtherOptions =
            otherThanGenre.isNotEmpty() && searchQuery.trim().length >= 2

        // Genre must be valid by itself
        val validGenre =
            searchOptions.contains("Genre") &&
                    selectedGenres.isNotEmpty() &&
                    !selectedGenres.contains("All")

        // For example, options ["Name", "Genre"], query " a " (trimmed length 1) and genres
        // ["Drama"] pass through the genre branch, while options ["Genre"] with genres ["All"]
        // fail both checks.
        return validOtherOptions || validGenre
    }


    /**
     * Draws a full-size vertical gradient from ElneViaBlack to a second fixed color and places the
     * content at the top start.
     */
    @Composable
    fun GradientBackground(content: @Composable () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            ElneViaBlack,
                            Color(0xFF1E1E1E)
                        )
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }

    internal fun submitSearch(
        searchParams: Map<String, String>,
        searchCategory: Int
    ) {
        // Each map entry becomes a String extra named by prefixing its key, so "By Name" arrives
        // as "search_by_prefixBy Name".
        val intent = Intent(this, SearchResultsScreenMovies::class.java).apply {
            searchParams.forEach { (key, value) ->
                putExtra("search_by_prefix$key", value)
            }
            // Send category parameter
            putExtra("movie_category", searchCategory)
        }
        startActivity(intent)
    }

    internal fun submitSeriesSearch(
        searchParams: Map<String, String>
    ) {
        // Same extras as submitSearch but with no category, and aimed at the series results
        // activity.
        val intent = Intent(this, SearchResultsScreenSeries::class.java).apply {
            searchParams.forEach { (key, value) ->
                putExtra("search_by_prefix$key", value)
            }
        }
        startActivity(intent)
    }

    override fun topAppBarTitle(): String {
        // Read from resources, so the title follows the app's string resources.
        return getString(R.string.search)
    }

    override fun topAppBarNavigationIcon(): ImageVector {
        return Icons.AutoMirrored.Filled.ArrowBack
    }

    override fun onTopAppBarNavigationClick() {
        // Closes this activity, so the back arrow returns to whatever is below it on the back
        // stack.
        finish()
    }

    override fun showTopAppBar(): Boolean {
        return true
    }

    override fun tabIndex(): Int {
        // Reports a fixed tab index of 3 to the base class.
        return 3
    }
}
