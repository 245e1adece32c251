package com.britevik.outbound.feature.photos

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.britevik.outbound.core.model.Photo

/** Renders one thumbnail in the strip using a fixed-size rounded image. */
fun TripPhotosStripItemContent(
    items: List<Photo>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val photo = items[index]
    SensitiveAwareImage(
        photo,
        Modifier
            .size(110.dp)
            .clip(RoundedCornerShape(10.dp))
    )
}
