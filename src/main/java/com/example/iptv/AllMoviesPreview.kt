package com.example.iptv

import androidx.compose.ui.window.application

fun main() = application { ComposableSingletonsBrowsePreviewKt.lambda_1037455925(this) }
