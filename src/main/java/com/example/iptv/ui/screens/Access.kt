package com.example.iptv.ui.screens

import androidx.compose.animation.core.*
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptv.pawIconPainter
import com.example.iptv.state.AppIconHook
import com.example.iptv.state.AppState
import com.example.iptv.theme.NasaColors
import com.example.iptv.ui.components.drawStreameowPaw

/** The paw whose toes light up in turn while the provider checks the account. */
@Composable
fun AccessLoading() {
    val t by rememberInfiniteTransition().animateFloat(0f, 4f, infiniteRepeatable(tween(1600, easing = LinearEasing)))
    Column(Modifier.fillMaxSize().background(NasaColors.bg0), verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(Modifier.size(140.dp)) {
            drawStreameowPaw(0.9f, List(4) { i -> if (i <= t.toInt()) 1f else 0.25f }, SolidColor(NasaColors.bg2), NasaColors.accent)
        }
        Text("Checking access…", color = NasaColors.textDim, fontSize = 15.sp, modifier = Modifier.padding(top = 16.dp))
    }
}

/** Server, username and password; [AccessLoading] while the provider checks them. */
@Composable
fun SignInScreen(state: AppState) {
    var server by remember { mutableStateOf("") }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    if (state.checking) return AccessLoading()
    Box(Modifier.fillMaxSize().background(NasaColors.bg0), contentAlignment = Alignment.Center) {
        Column(Modifier.width(380.dp).background(NasaColors.bg1, RoundedCornerShape(16.dp)).padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Sign in", color = NasaColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(server, { server = it }, label = { Text("Server address") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(user, { user = it }, label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(pass, { pass = it }, label = { Text("Password") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            state.error?.let { Text(it, color = NasaColors.error, fontSize = 13.sp) }
            Button({ state.signIn(server, user, pass) }, Modifier.fillMaxWidth()) { Text("Sign in") }
        }
    }
}

/** The app icon variants, refreshing the catalogue and signing out. */
@Composable
fun SettingsPage(state: AppState, hook: AppIconHook) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Settings", color = NasaColors.text, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("App icon", color = NasaColors.textDim, fontSize = 14.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            hook.variantKeys.forEach { (key, _) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Image(pawIconPainter(key), key, Modifier.size(64.dp).clip(RoundedCornerShape(14.dp))
                        .border(3.dp, if (key == hook.currentKey) NasaColors.text else NasaColors.bg0, RoundedCornerShape(14.dp))
                        .clickable { hook.select(key) })
                    Text(key, color = NasaColors.textDim, fontSize = 12.sp)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(state::refresh) { Text("Refresh catalogue") }
            OutlinedButton(state::signOut) { Text("Sign out") }
        }
    }
}
