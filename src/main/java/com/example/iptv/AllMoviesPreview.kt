/*
 * Starts a Compose desktop application whose content comes from
 * ComposableSingletonsBrowsePreviewKt.
 */
package com.example.iptv

import androidx.compose.ui.window.application

fun main() = application { ComposableSingletonsBrowsePreviewKt.applicationContent(this) }
