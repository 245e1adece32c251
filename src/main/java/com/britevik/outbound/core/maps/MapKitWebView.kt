package com.britevik.outbound.core.maps

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.britevik.outbound.core.api.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Apple MapKit JS rendered inside a [WebView], loading the bundled `assets/mapkit.html`.
 *
 * Pins + polylines + region are pushed as JSON over [evaluateJavascript]; map-taps come back
 * through the `MapBridge` interface into Compose via [onPinSelected]. The token is minted
 * (off the main thread) by [MapKitTokenProvider] and handed to the page once it's ready.
 * With [interactive] false the map is a still picture: no panning, zooming, rotating or selecting.
 */
@Composable
fun MapKitWebView(
    pins: List<MapPin>,
    modifier: Modifier = Modifier,
    polylines: List<MapPolyline> = emptyList(),
    region: MapRegion? = null,
    fitAllOnChange: Boolean = true,
    showsUserLocation: Boolean = false,
    mapType: String = "standard",
    interactive: Boolean = true,
    onPinSelected: (String) -> Unit = {},
    onSelectionCleared: () -> Unit = {},
) {
    val context = LocalContext.current
    // Follow the system day-night theme: setColorScheme drives MapKit's colour scheme.
    val dark = isSystemInDarkTheme()
    var webView by remember { mutableStateOf<WebView?>(null) }
    var isReady by remember { mutableStateOf(false) }
    var token by remember { mutableStateOf<String?>(null) }
    // The bridge object is built once in the factory, so it reads these holders to call the latest
    // lambdas rather than those from the first composition.
    val currentOnPinSelected by rememberUpdatedState(onPinSelected)
    val currentOnSelectionCleared by rememberUpdatedState(onSelectionCleared)

    // Default values are written out and null fields are left out of the JSON.
    val json = remember { Json { encodeDefaults = true; explicitNulls = false } }
    val html = remember {
        context.assets.open("mapkit.html").bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    // Mint the MapKit JS token off the main thread.
    LaunchedEffect(Unit) {
        // On failure the token stays null, so initMap is never called, isReady stays false and
        // nothing is pushed to the map.
        token = runCatching { withContext(Dispatchers.IO) { MapKitTokenProvider.token() } }
            .onFailure { Log.e("MapKitWebView", "Could not mint a MapKit token", it) }
            .getOrNull()
    }

    // Push pins + polylines + region whenever they change (onto the live map).
    LaunchedEffect(pins, polylines, isReady) {
        val wv = webView ?: return@LaunchedEffect
        if (!isReady) return@LaunchedEffect
        // Clearing first makes each push replace the map contents instead of adding to them.
        wv.evaluateJavascript("clearAnnotations(); clearOverlays();", null)
        if (pins.isNotEmpty()) {
            val data = json.encodeToString(kotlinx.serialization.builtins.ListSerializer(MapPin.serializer()), pins)
            wv.evaluateJavascript("addPins(${jsQuoted(data)})", null)
        }
        for (poly in polylines) {
            val polyJson = json.encodeToString(MapPolyline.serializer(), poly)
            wv.evaluateJavascript("addPolyline(${jsQuoted(polyJson)})", null)
        }
        // Only pins, polylines and readiness are keys, so region, fitAllOnChange and
        // showsUserLocation are applied only when one of those changes.
        region?.let {
            wv.evaluateJavascript("setRegion(${it.latitude}, ${it.longitude}, ${it.latitudeDelta}, ${it.longitudeDelta}, true)", null)
        } ?: if (fitAllOnChange) wv.evaluateJavascript("fitAll(48)", null) else Unit
        wv.evaluateJavascript("setShowsUserLocation($showsUserLocation)", null)
    }

    // Re-apply the day/night colour scheme live if the system mode flips while the map is up.
    LaunchedEffect(dark, isReady) {
        if (isReady) webView?.evaluateJavascript("setColorScheme($dark)", null)
    }

    // Re-apply the map type live when it changes.
    LaunchedEffect(mapType, isReady) {
        if (isReady) webView?.evaluateJavascript("setMapType('$mapType')", null)
    }

    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.builtInZoomControls = false
                settings.setSupportZoom(false)
                addJavascriptInterface(object {
                    // JavascriptInterface methods are called on a WebView background thread, so
                    // each one posts to the UI thread before touching Compose state or the
                    // callbacks.
                    @JavascriptInterface fun onMapReady() { post { isReady = true } }
                    @JavascriptInterface fun onAnnotationSelected(id: String) { post { currentOnPinSelected(id) } }
                    @JavascriptInterface fun onSelectionCleared() { post { currentOnSelectionCleared() } }
                    @JavascriptInterface fun onRegionChanged(lat: Double, lng: Double, dLat: Double, dLng: Double) { }
                }, "MapBridge")
                webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(msg: ConsoleMessage?): Boolean {
                        Log.d("MapKitWebView", "${msg?.messageLevel()}: ${msg?.message()}")
                        // Returning true marks the message as handled after logging it.
                        return true
                    }
                }
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        // The token may still be null when the page finishes loading; in that case
                        // the update block starts the map once the token arrives.
                        val t = token
                        if (t != null && view != null) view.evaluateJavascript(
                            """
                            (function poll() {
                                if (typeof mapkit !== 'undefined') {
                                    initMap('$t', '{"mapType":"$mapType","dark":$dark,"interactive":$interactive}');
                                } else {
                                    setTimeout(poll, 150);
                                }
                            })();
                            """.trimIndent(),
                            null,
                        )
                    }
                }
                loadDataWithBaseURL(ApiConfig.baseUrl, html, "text/html", "UTF-8", null)
                webView = this
            }
        },
        update = { wv ->
            if (token != null && !isReady) {
                wv.evaluateJavascript(
                    """
                    (function poll() {
                        if (typeof mapkit !== 'undefined' && typeof initMap === 'function') {
                            initMap('$token', '{"mapType":"$mapType","dark":$dark,"interactive":$interactive}');
                        } else { setTimeout(poll, 150); }
                    })();
                    """.trimIndent(),
                    null,
                )
            }
        },
        modifier = modifier,
    )

    // Tear down the WebView when the screen leaves composition.
    DisposableEffect(Unit) {
        // Nulling the reference makes any later effect return early.
        onDispose { webView?.destroy(); webView = null }
    }
}

/** Quote a JSON string for embedding as a single-quoted JS string literal. */
private fun jsQuoted(s: String): String {
    // Backslashes are escaped first so the backslashes added for quotes are not doubled; a'b
    // becomes 'a\'b'.
    val escaped = s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
    return "'$escaped'"
}
