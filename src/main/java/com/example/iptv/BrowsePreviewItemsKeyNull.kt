package com.example.iptv

// Default content type for grid items: always null.
private class BrowsePreviewItemsKeyNull : (Any?) -> Nothing? {
    /**
     * A null content type for every item puts all items in one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
