/*
 * Turns a per-item key function into a lookup by grid index.
 */
package com.example.iptv

private class BrowsePreviewItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
