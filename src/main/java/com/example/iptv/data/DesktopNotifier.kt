/*
 * Holds one replaceable callback through which notifications are sent.
 */
package com.example.iptv.data

/** Where the app's notifications go: the main window routes them to its tray; null sends nowhere. */
object DesktopNotifier {
    var send: ((title: String, body: String) -> Unit)? = null
}
