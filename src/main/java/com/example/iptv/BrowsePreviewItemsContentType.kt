package com.example.iptv

private class BrowsePreviewItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Returns the content type of the item at i; i must be in range.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
