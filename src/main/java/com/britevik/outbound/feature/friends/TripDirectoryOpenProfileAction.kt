/*
 * Function object that, when invoked, passes the held profile's id to onOpenProfile.
 */
package com.britevik.outbound.feature.friends

import com.britevik.outbound.core.model.Profile

internal class TripDirectoryOpenProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val profile: Profile,
) : () -> Unit {

    override fun invoke() {
        onOpenProfile(profile.id)
    }
}
