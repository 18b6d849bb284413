package com.elnevia.movies.ui.components

class ItemTypeProvider(
    private val items: List<String>
) : (Int) -> Any? {
    // All items share the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Indexing keeps out-of-range indices failing just as the key provider does.
        items[index]
        return null
    }
}
