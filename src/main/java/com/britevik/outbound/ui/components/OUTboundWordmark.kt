/*
 * Provides the brand logo image and a top app bar that shows it as the title, passing its trailing
 * actions slot straight through to the caller.
 */
package com.britevik.outbound.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.britevik.outbound.R
import com.britevik.outbound.ui.theme.OUTboundTheme

/** Brand wordmark artwork. */
@Composable
fun OUTboundWordmark(modifier: Modifier = Modifier, height: Dp = 28.dp) {
    // Only the height is fixed; ContentScale.Fit scales the drawable to that height while keeping
    // its aspect ratio, so the width follows from the artwork.
    Image(
        painter = painterResource(R.drawable.outbound_logo),
        contentDescription = "OUTbound Travel",
        modifier = modifier.height(height),
        contentScale = ContentScale.Fit,
    )
}

/** Standard header wordmark bar: sky brand tint, wordmark title, optional trailing actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OUTboundWordmarkBar(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit = {},
) {
    // The container uses the sky brand color at 18% opacity, giving a light tint rather than a
    // solid fill.
    TopAppBar(
        title = { OUTboundWordmark() },
        actions = content,
        modifier = modifier,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = OUTboundTheme.colors.brandSky.copy(alpha = 0.18f),
        ),
    )
}
