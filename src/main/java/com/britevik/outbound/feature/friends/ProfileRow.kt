/*
 * Draws a tappable row for one person and the round avatar it shares with other lists. ProfileRow
 * places ProfileAvatar at a fixed size beside a weighted text column. ProfileAvatar either loads
 * the profile's photo URL with Coil or draws a tinted person icon, and one circular clip shapes
 * both.
 */
package com.britevik.outbound.feature.friends

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.ui.theme.OUTboundTheme

/**
 * One person in a list: avatar, display name and, when set, the current city. The 16dp padding,
 * 44dp avatar and 12dp gap put the text at 72dp, where the list dividers start.
 */
@Composable
fun ProfileRow(profile: Profile, onClick: () -> Unit) {
    // clickable comes before padding in the chain, so the tap target and ripple cover the whole
    // row including its padding.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProfileAvatar(profile, Modifier.size(44.dp))
        // weight(1f) gives the text column only the width left after the avatar and gap. That
        // bound lets a long name be cut to one line with an ellipsis instead of widening the row.
        Column(Modifier.weight(1f)) {
            Text(
                profile.displayName,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or whitespace-only city adds no second line, so the row keeps a single-line
            // height.
            profile.currentCity?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = OUTboundTheme.colors.secondaryLabel)
            }
        }
    }
}

/** Circular profile photo; a missing or blank URL shows a person placeholder instead. */
@Composable
internal fun ProfileAvatar(profile: Profile, modifier: Modifier) {
    // The size comes from the caller's modifier and both branches fill it, so the circle clip
    // crops the photo and the placeholder to the same shape.
    Box(modifier.clip(CircleShape), contentAlignment = Alignment.Center) {
        val imageURL = profile.profileImageURL
        if (!imageURL.isNullOrBlank()) {
            // Crop scales the image to cover the whole circle and cuts off the overflow, so a
            // non-square photo leaves no gaps.
            SubcomposeAsyncImage(
                model = imageURL,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Person, null, tint = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
