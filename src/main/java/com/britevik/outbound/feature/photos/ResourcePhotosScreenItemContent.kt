package com.britevik.outbound.feature.photos

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.model.Photo

/** Renders one photo in the grid using a fixed-aspect rounded thumbnail. */
fun ResourcePhotosScreenItemContent(
    items: List<Photo>
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val photo = items[index]
    SensitiveAwareImage(
        photo,
        Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
    )
}
