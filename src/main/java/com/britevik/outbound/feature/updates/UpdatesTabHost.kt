/*
 * Builds the navigation graph for the updates tab, with a list destination and an announcement
 * detail destination. Tapping an announcement encodes its id and optional trip id into a route
 * string. The detail destination reads that id back from the route arguments, and its back action
 * pops the shared controller's stack.
 */
package com.britevik.outbound.feature.updates

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.britevik.outbound.app.ContentViewModel
import com.britevik.outbound.feature.announcements.AnnouncementScreen

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpdatesTabHost(
    navController: NavHostController,
    viewModel: ContentViewModel,
) {
    // The start destination must match the first route string declared below, or the graph has no
    // valid entry screen.
    NavHost(navController = navController, startDestination = "updates") {
        composable("updates") {
            Scaffold(
                topBar = { TopAppBar(title = { Text("Announcements") }) },
            ) { padding ->
                UpdatesScreen(
                    viewModel = viewModel,
                    onOpenAnnouncement = { id, tripId ->
                        navController.navigate("announcement/$id?tripId=${tripId ?: ""}")
                    },
                    onOpenTrip = {},
                    modifier = Modifier.fillMaxSize().padding(padding),
                )
            }
        }

        // A null trip id is sent as an empty string, so id 7 gives "announcement/7?tripId=". A
        // missing announcementId argument also falls back to an empty string.
        composable("announcement/{announcementId}?tripId={tripId}") { backStackEntry ->
            val id = backStackEntry.arguments?.getString("announcementId") ?: ""
            // Popping returns to the "updates" entry, which sits beneath this one on the back
            // stack.
            AnnouncementScreen(
                announcementId = id,
                onBack = { navController.popBackStack() },
            )
        }
    }
}
