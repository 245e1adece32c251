package com.britevik.outbound.feature.profile

import com.britevik.outbound.core.auth.SharedData
import com.britevik.outbound.core.chat.MessageOutbox
import com.britevik.outbound.core.maps.MapKitTokenProvider
import com.britevik.outbound.core.notifications.PushRegistration

internal class MeSignOutAction {
    suspend operator fun invoke() {
        // Unregister before clearing auth state.
        PushRegistration.unregister()
        // Drop the persisted offline-chat outbox.
        MessageOutbox.shared.clear()
        // Invalidate the cached MapKit token in the same sequence that
        // clears auth.
        MapKitTokenProvider.invalidate()
        // Runs last, so the earlier steps still run while auth state is present.
        SharedData.signOut()
    }
}
