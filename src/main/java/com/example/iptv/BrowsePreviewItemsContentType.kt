/*
 * Adapts a per-item content type function into a lookup by grid index over items.
 */
package com.example.iptv

private class BrowsePreviewItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
