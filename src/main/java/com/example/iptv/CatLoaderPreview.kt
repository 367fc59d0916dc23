/*
 * Starts a Compose desktop application with LoaderPreviewSingletons' application content.
 */
package com.example.iptv

import androidx.compose.ui.window.application

fun main() = application { LoaderPreviewSingletons.applicationContent(this) }
