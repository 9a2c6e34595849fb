/*
 * Decides between the sign-in screen and the main app from the stored token, then hosts the
 * signed-in navigation graph inside a Scaffold. FairNavHost waits for settings, creates the
 * NavHostController, applies any externally requested start target once per value, and works out
 * which Tab the current back-stack entry belongs to. The bottom bar, holding CloudBanner above the
 * NavigationBar, appears only when the current destination is a tab route. Routes maps each route
 * class to its screen, and each screen gets remembered lambdas that call the shared controller,
 * plus one shared onBack that pops the stack.
 */
package ir.torvoro.fair.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ir.torvoro.fair.AppGraph
import ir.torvoro.fair.MainActivity
import ir.torvoro.fair.expense.ExpensesScreen
import ir.torvoro.fair.i18n.t
import ir.torvoro.fair.sign.SignScreen
import ir.torvoro.fair.ui.booth.BoothScreen
import ir.torvoro.fair.ui.camera.CameraScreen
import ir.torvoro.fair.ui.conversation.ConversationScreen
import ir.torvoro.fair.ui.daily.DailyScreen
import ir.torvoro.fair.ui.dictation.DictationScreen
import ir.torvoro.fair.ui.dictation.DictionaryScreen
import ir.torvoro.fair.ui.dictation.SnippetsScreen
import ir.torvoro.fair.ui.dictation.StylesScreen
import ir.torvoro.fair.ui.events.EventsScreen
import ir.torvoro.fair.ui.home.HomeScreen
import ir.torvoro.fair.ui.media.AssetScreen
import ir.torvoro.fair.ui.meetings.MeetingScreen
import ir.torvoro.fair.ui.meetings.MeetingsScreen
import ir.torvoro.fair.ui.phrasebook.PhrasebookScreen
import ir.torvoro.fair.ui.settings.PreflightScreen
import ir.torvoro.fair.ui.settings.SettingsScreen
import ir.torvoro.fair.ui.settings.UsageScreen

/** Signed in → main app; signed out → the sign-in screen. */
@Composable
fun FairNavHost(graph: AppGraph, open: String? = null, onOpened: () -> Unit = {}) {
    // Before the settings flow emits, the initial null makes this composable return and draw
    // nothing; it recomposes when the first value arrives.
    val settings = graph.settings.flow.collectAsStateWithLifecycle(initialValue = null).value ?: return
    // A token that is empty or only whitespace shows sign-in and returns early, so the controller
    // and everything below exist only for a signed-in user.
    if (settings.token.isBlank()) {
        SignInScreen(graph)
        return
    }
    val controller = rememberNavController()
    // Requested start target → jump into dictation, the preflight check or a meeting, then report it as handled.
    LaunchedEffect(open) {
        // launchSingleTop stops a repeated request from stacking a second copy of a destination
        // that is already on top.
        when (open) {
            MainActivity.OPEN_DICTATION -> controller.navigate(DictationRoute) { launchSingleTop = true }
            MainActivity.OPEN_PREFLIGHT -> controller.navigate(PreflightRoute) { launchSingleTop = true }
            else -> if (open?.startsWith(MainActivity.OPEN_MEETING) == true) {
                controller.navigate(MeetingRoute(open.removePrefix(MainActivity.OPEN_MEETING))) { launchSingleTop = true }
            }
        }
        // onOpened fires for every non-null value, including unrecognised ones, so the caller can
        // clear the request. The effect is keyed on open, so it runs again only when the value
        // changes.
        if (open != null) onOpened()
    }
    // Remembered per controller so every screen receives the same lambda instance across
    // recompositions. The Boolean that popBackStack returns is discarded.
    val onBack: () -> Unit = remember(controller) { { controller.popBackStack() } }
    val entry by controller.currentBackStackEntryAsState()
    val current = entry?.destination
    // currentTab is the first Tab whose route class matches the current destination. It is null on
    // non-tab screens and before any entry exists, and that hides the whole bottom bar.
    val currentTab = Tab.entries.firstOrNull { current?.hasRoute(it.route::class) == true }

    // The content insets are zero, so scaffoldPadding reflects only the bottom bar.
    // consumeWindowInsets marks that padding as consumed so screens do not add it again.
    Scaffold(
        bottomBar = {
            if (currentTab != null) {
                Column {
                    CloudBanner(graph)
                    NavigationBar {
                        Tab.entries.forEach { tab ->
                            val onTab = remember(controller, tab) {
                                {
                                    // Tab switches pop back to HomeRoute and save the state of the
                                    // popped screens, then restore the target tab's saved state,
                                    // so each tab keeps its own stack. launchSingleTop makes a
                                    // second tap on the current tab a no-op.
                                    controller.navigate(tab.route) {
                                        popUpTo<HomeRoute> { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                }
                            }
                            NavigationBarItem(
                                selected = tab == currentTab,
                                onClick = onTab,
                                icon = { Icon(tab.icon, contentDescription = null) },
                                label = { Text(tab.label) },
                            )
                        }
                    }
                }
            }
        },
        contentWindowInsets = WindowInsets(0),
    ) { scaffoldPadding ->
        Routes(graph, controller, onBack, Modifier.padding(scaffoldPadding).consumeWindowInsets(scaffoldPadding))
    }
}

/** Shown only while the first download is in progress. */
@Composable
private fun CloudBanner(graph: AppGraph) {
    val cloud by graph.cloud.state.collectAsStateWithLifecycle()
    // Both flags must be true: later pulls, and a first load that is not pulling, show no banner.
    if (cloud.pulling && cloud.firstLoad) {
        Surface(modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.secondaryContainer) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                // cloud.pulled is passed to t as the argument for the %s in the text, so the
                // banner shows the running count.
                Text(t("  \u062f\u0631 \u062d\u0627\u0644 \u0622\u0648\u0631\u062f\u0646 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u062d\u0633\u0627\u0628 \u0628\u0647 \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc\u2026 %s \u0645\u0648\u0631\u062f", cloud.pulled), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Declares every destination of the signed-in graph. Each screen receives only the navigation
 * callbacks it uses, built from the shared controller.
 */
@Composable
private fun Routes(graph: AppGraph, controller: NavHostController, onBack: () -> Unit, modifier: Modifier) {
    // HomeRoute is both the start destination and the popUpTo target of tab navigation, so it
    // stays at the root of the stack.
    NavHost(navController = controller, startDestination = HomeRoute, modifier = modifier) {
        composable<HomeRoute> {
            HomeScreen(
                graph,
                onBooth = remember(controller) { { id: String -> controller.navigate(BoothRoute(id)) } },
                onSettings = remember(controller) { { controller.navigate(SettingsRoute) } },
                onEvents = remember(controller) { { controller.navigate(EventsRoute) } },
                onPhrasebook = remember(controller) { { controller.navigate(PhrasebookRoute) } },
                onConversation = remember(controller) { { id: String, target: String? -> controller.navigate(ConversationRoute(id, target)) } },
            )
        }
        // The typed route is rebuilt from the entry's arguments. Lambdas that capture it are keyed
        // on route so they follow that entry's booth id.
        composable<BoothRoute> { entry ->
            val route = entry.toRoute<BoothRoute>()
            BoothScreen(
                graph, route.boothId, onBack = onBack,
                onCamera = remember(controller, route) { { controller.navigate(CameraRoute(route.boothId)) } },
                onCameraKind = remember(controller, route) { { kind: String -> controller.navigate(CameraRoute(route.boothId, kind)) } },
                onConversation = remember(controller, route) { { target: String? -> controller.navigate(ConversationRoute(route.boothId, target)) } },
                onAsset = remember(controller) { { id: String -> controller.navigate(AssetRoute(id)) } },
            )
        }
        // The camera screen gets docKind from the route, so BoothScreen's onCamera and
        // onCameraKind differ only in whether a kind is passed.
        composable<CameraRoute> { entry ->
            val route = entry.toRoute<CameraRoute>()
            CameraScreen(graph, route.boothId, onBack = onBack, docKind = route.docKind)
        }
        composable<ConversationRoute> { entry ->
            val route = entry.toRoute<ConversationRoute>()
            ConversationScreen(
                graph, route.boothId, route.assetId, onBack = onBack,
                onCamera = remember(controller, route) { { controller.navigate(CameraRoute(route.boothId)) } },
                onPhrasebook = remember(controller) { { controller.navigate(PhrasebookRoute) } },
                onSign = remember(controller) { { id: String -> controller.navigate(SignRoute(id)) } },
            )
        }
        // Asset, phrasebook, usage and similar leaf screens get only onBack, so leaving them just
        // pops the stack.
        composable<AssetRoute> { entry -> AssetScreen(graph, entry.toRoute<AssetRoute>().assetId, onBack) }
        composable<PhrasebookRoute> { PhrasebookScreen(graph, onBack) }
        composable<SettingsRoute> {
            SettingsScreen(graph, onBack, openUsage = remember(controller) { { controller.navigate(UsageRoute) } })
        }
        composable<UsageRoute> { UsageScreen(graph, onBack) }
        // Daily conversations use the fixed id "daily" where other callers pass a booth or meeting
        // id.
        composable<DailyRoute> {
            DailyScreen(
                graph,
                openConversation = remember(controller) { { target: String? -> controller.navigate(ConversationRoute("daily", target)) } },
                openPhrasebook = remember(controller) { { controller.navigate(PhrasebookRoute) } },
                openSign = remember(controller) { { id: String -> controller.navigate(SignRoute(id)) } },
            )
        }
        composable<PreflightRoute> { PreflightScreen(graph, onBack) }
        composable<EventsRoute> { EventsScreen(graph, onBack) }
        composable<ExpensesRoute> { ExpensesScreen(graph) }
        composable<DictationRoute> {
            DictationScreen(
                graph,
                openStyles = remember(controller) { { controller.navigate(StylesRoute) } },
                openDictionary = remember(controller) { { controller.navigate(DictionaryRoute) } },
                openSnippets = remember(controller) { { controller.navigate(SnippetsRoute) } },
            )
        }
        composable<StylesRoute> { StylesScreen(graph, onBack) }
        composable<DictionaryRoute> { DictionaryScreen(graph, onBack) }
        composable<SnippetsRoute> { SnippetsScreen(graph, onBack) }
        composable<MeetingsRoute> {
            // Opening a meeting from the list uses launchSingleTop, as the external meeting
            // request does.
            MeetingsScreen(graph, openMeeting = remember(controller) { { id: String -> controller.navigate(MeetingRoute(id)) { launchSingleTop = true } } })
        }
        composable<MeetingRoute> { entry ->
            val mid = entry.toRoute<MeetingRoute>().meetingId
            MeetingScreen(
                graph, mid, onBack = onBack,
                onCamera = remember(controller, mid) { { controller.navigate(CameraRoute(mid)) } },
                onConversation = remember(controller, mid) { { face: String? -> controller.navigate(ConversationRoute(mid, face)) } },
                onAsset = remember(controller) { { id: String -> controller.navigate(AssetRoute(id)) } },
            )
        }
        composable<SignRoute> { entry ->
            val sid = entry.toRoute<SignRoute>().assetId
            SignScreen(
                graph, sid, onBack = onBack,
                openSign = remember(controller) { { id: String -> controller.navigate(SignRoute(id)) { popUpTo<SignRoute> { inclusive = true } } } },
            )
        }
    }
}
