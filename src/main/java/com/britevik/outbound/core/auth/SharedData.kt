/*
 * Holds the app-wide session state as StateFlows and Compose state, and drives sign-in, session
 * restore and sign-out. bootstrap seeds the auth state and last account id from SessionStore and
 * installs the ApiClient token provider. restoreSession and the two sign-in methods move the auth
 * state through SIGNING_IN to SIGNED_IN or GUEST. On success, linkCognitoUserToProfile chains
 * find-or-create calls for User, Account and Profile, then loads roles and keychains. Each lookup
 * tries the network and caches the raw body, falls back to ResponseCache only on IOException, and
 * rethrows HTTP errors. signOut resets the state that sign-in fills.
 */
package com.britevik.outbound.core.auth

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.britevik.outbound.core.api.ApiClient
import com.britevik.outbound.core.api.ApiHttpException
import com.britevik.outbound.core.api.OfflineState
import com.britevik.outbound.core.api.ResponseCache
import com.britevik.outbound.core.model.Account
import com.britevik.outbound.core.model.Keychain
import com.britevik.outbound.core.model.Profile
import com.britevik.outbound.core.model.Setting
import com.britevik.outbound.core.model.User
import com.britevik.outbound.core.nav.DeepLink
import com.britevik.outbound.core.nav.RootTab
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * Thin global holder for the shared data context (current user / account /
 * profile / roles / app-wide settings) plus auth state and routing signals
 * that cross screens.
 */
object SharedData {
    private const val TAG = "SharedData"

    /**
     * Starts as UNKNOWN until bootstrap replaces it with the persisted value; later changes go
     * through setAuthenticationState, which also persists them.
     */
    private val _authenticationState = MutableStateFlow(AuthenticationState.UNKNOWN)
    val authenticationState: StateFlow<AuthenticationState> = _authenticationState.asStateFlow()

    private val _activeUser = MutableStateFlow<User?>(null)
    val activeUser: StateFlow<User?> = _activeUser.asStateFlow()

    private val _activeAccount = MutableStateFlow<Account?>(null)
    val activeAccount: StateFlow<Account?> = _activeAccount.asStateFlow()

    private val _activeProfile = MutableStateFlow<Profile?>(null)
    val activeProfile: StateFlow<Profile?> = _activeProfile.asStateFlow()

    private val _roles = MutableStateFlow<List<String>>(emptyList())
    val roles: StateFlow<List<String>> = _roles.asStateFlow()

    /**
     * Compares case-insensitively, so "Admin" counts. As a plain getter it reads a snapshot of
     * roles and does not notify observers.
     */
    val isAdmin: Boolean get() = roles.value.any { it.equals("admin", true) }
    /**
     * Any one of the three roles makes the user staff. An empty list, whether before loadRoles,
     * after it fails or after signOut, yields false for both isStaff and isAdmin.
     */
    val isStaff: Boolean get() = roles.value.any {
        it.equals("admin", true) || it.equals("organizer", true) || it.equals("moderator", true)
    }

    /**
     * Filled only by loadSettings; it stays empty until then and becomes empty again when a load
     * fails.
     */
    private val _settings = MutableStateFlow<Map<String, String>>(emptyMap())
    val settings: StateFlow<Map<String, String>> = _settings.asStateFlow()

    /** REZmagic keychains for the active user. */
    private val _rezMagicKeychains = MutableStateFlow<List<Keychain>>(emptyList())
    /**
     * An empty list means both "not loaded yet" and "no REZmagic keychains";
     * rezMagicKeychainsLoaded tells the two apart.
     */
    val rezMagicKeychains: StateFlow<List<Keychain>> = _rezMagicKeychains.asStateFlow()

    /** True once the keychain load has completed at least once this session. */
    private val _rezMagicKeychainsLoaded = MutableStateFlow(false)
    /**
     * Set to true even when the load fails, because the failure path still publishes an empty
     * list. Only signOut resets it to false.
     */
    val rezMagicKeychainsLoaded: StateFlow<Boolean> = _rezMagicKeychainsLoaded.asStateFlow()

    /** Currently selected root-tab. */
    private val _selectedTab = MutableStateFlow(RootTab.TRIPS)
    /**
     * TRIPS is both the launch default and the tab that signOut returns to.
     */
    val selectedTab: StateFlow<RootTab> = _selectedTab.asStateFlow()

    fun setSelectedTab(tab: RootTab) { _selectedTab.value = tab }

    /** Deep-link target waiting to be consumed. */
    private val _pendingDeepLink = MutableStateFlow<DeepLink?>(null)
    /**
     * Holds a single link, so setting a new one replaces any that is still unconsumed; passing
     * null clears it.
     */
    val pendingDeepLink: StateFlow<DeepLink?> = _pendingDeepLink.asStateFlow()

    /**
     * Replaces only the profile; the account, user and persisted account id stay as they are.
     */
    fun setActiveProfile(profile: Profile) { _activeProfile.value = profile }
    fun setPendingDeepLink(link: DeepLink?) { _pendingDeepLink.value = link }

    /**
     * The returning-user greeting: due when a saved session is restored at launch, shown once
     * over the tabs until dismissed, naming the next upcoming trip.
     */
    var shouldShowReturningGreeting by mutableStateOf(false)
        /**
         * The private setter means outside code can only clear the flag, through
         * dismissReturningGreeting. Only restoreSession raises it.
         */
        private set
    /**
     * A plain field that signOut does not reset, so once it is marked, a later restore in the same
     * process does not raise the greeting again.
     */
    private var returningGreetingShown = false
    var nextUpcomingTripName by mutableStateOf<String?>(null)

    /**
     * Stops future restores from raising the greeting but does not hide one that is showing;
     * dismissReturningGreeting does that.
     */
    fun markReturningGreetingShown() { returningGreetingShown = true }
    fun dismissReturningGreeting() { shouldShowReturningGreeting = false }

    /** Total unread chat messages. */
    private val _unreadChatCount = MutableStateFlow(0)
    val unreadChatCount: StateFlow<Int> = _unreadChatCount.asStateFlow()
    fun setUnreadChatCount(count: Int) { _unreadChatCount.value = count }
    // Last account id seen; seeded from and persisted to SessionStore.
    @Volatile var lastKnownAccountId: String? = null
        /**
         * Volatile so that writes made in sign-in coroutines are visible to readers on other
         * threads; only this object writes it.
         */
        private set

    /**
     * Every transition is mirrored to SessionStore so the next launch's bootstrap can render from
     * it. bootstrap writes the flow directly instead, so reading the store does not write back to
     * it.
     */
    fun setAuthenticationState(state: AuthenticationState) {
        _authenticationState.value = state
        SessionStore.shared.authenticationState = state
    }

    /**
     * Eagerly hydrate in-memory state from persisted [SessionStore] so screens
     * can render from disk *before* the async Cognito restore resolves. Sets
     * [authenticationState] to the last known value and seeds [lastKnownAccountId].
     *
     * Installs the ApiClient token provider.
     */
    fun bootstrap() {
        // A previous run that ended SIGNED_IN makes screens render as signed in right away;
        // restoreSession then switches the state to SIGNING_IN.
        _authenticationState.value = SessionStore.shared.authenticationState
        lastKnownAccountId = SessionStore.shared.lastAccountId
        // A lambda, so each request asks for a fresh token when it runs rather than capturing one
        // token now.
        ApiClient.tokenProvider = { CognitoAuthService.freshIdToken() }
    }

    /**
     * Attempt to silently restore the Cognito session.
     */
    suspend fun restoreSession() {
        setAuthenticationState(AuthenticationState.SIGNING_IN)
        // Any exception thrown by the restore is treated as UNREACHABLE, so a failure keeps a user
        // with a cached currentUser signed in instead of dropping them to guest.
        val outcome = runCatching { CognitoAuthService.restoreSession() }
            .getOrDefault(CognitoAuthService.RestoreOutcome.UNREACHABLE)
        when (outcome) {
            CognitoAuthService.RestoreOutcome.RESTORED -> {
                // Linking swallows its own errors step by step, so SIGNED_IN is published even
                // when the user, account or profile could not be resolved.
                CognitoAuthService.currentUser?.let { linkCognitoUserToProfile(it) }
                setAuthenticationState(AuthenticationState.SIGNED_IN)
                // Only this restored path raises the greeting; OTP and Apple sign-in never do.
                if (!returningGreetingShown) shouldShowReturningGreeting = true
            }
            // Server unreachable (e.g. Offline Mode / network off): treat as
            // offline rather than forcing a re-auth.
            CognitoAuthService.RestoreOutcome.UNREACHABLE -> {
                // Clearing the live account makes getEffectiveAccountId fall back to
                // lastKnownAccountId seeded by bootstrap. The user and profile flows are left
                // untouched.
                _activeAccount.value = null
                setAuthenticationState(
                    if (CognitoAuthService.currentUser != null) AuthenticationState.SIGNED_IN
                    else AuthenticationState.GUEST
                )
            }
            // No session: guest.
            CognitoAuthService.RestoreOutcome.NO_SESSION -> setAuthenticationState(AuthenticationState.GUEST)
        }
    }

    /** Effective account ID — live account first, then cached last id. */
    fun getEffectiveAccountId(): String? = _activeAccount.value?.id ?: lastKnownAccountId

    /**
     * Complete sign-in: look up (or create) the outbound-server records for the
     * Cognito user, then publish the authenticated state.
     */
    suspend fun signInWithOtp(email: String, code: String) {
        setAuthenticationState(AuthenticationState.SIGNING_IN)
        try {
            val user = CognitoAuthService.verifyOtp(email, code)
            linkCognitoUserToProfile(user)
            setAuthenticationState(AuthenticationState.SIGNED_IN)
        } catch (e: Exception) {
            // Only a verifyOtp failure reaches here, because linking catches its own errors. The
            // state drops to GUEST and the exception is rethrown so the caller can report it.
            setAuthenticationState(AuthenticationState.GUEST)
            throw e
        }
    }

    /**
     * Complete a native Sign in with Apple sign-in: exchange the Apple
     * [identityToken]/[authorizationCode] for Cognito tokens, then look up (or
     * create) the outbound-server records, exactly like [signInWithOtp].
     */
    suspend fun signInWithApple(identityToken: String, authorizationCode: String) {
        setAuthenticationState(AuthenticationState.SIGNING_IN)
        try {
            val user = CognitoAuthService.signInWithApple(identityToken, authorizationCode)
            linkCognitoUserToProfile(user)
            setAuthenticationState(AuthenticationState.SIGNED_IN)
        } catch (e: Exception) {
            // Same failure handling as signInWithOtp: only the Apple exchange can throw here.
            setAuthenticationState(AuthenticationState.GUEST)
            throw e
        }
    }

    suspend fun signOut() {
        // Called first; if it throws, none of the resets below run and every flow keeps its
        // signed-in values.
        CognitoAuthService.signOut()
        _activeUser.value = null
        _activeAccount.value = null
        _activeProfile.value = null
        _roles.value = emptyList()
        _rezMagicKeychains.value = emptyList()
        // Reset so that the next user's screens wait for a fresh keychain load instead of treating
        // the empty list as loaded.
        _rezMagicKeychainsLoaded.value = false
        // Cleared in memory only. SessionStore.lastAccountId is not touched here, so a later
        // bootstrap seeds it again.
        lastKnownAccountId = null
        _unreadChatCount.value = 0
        _pendingDeepLink.value = null
        shouldShowReturningGreeting = false
        nextUpcomingTripName = null
        ResponseCache.shared.purgeOwnedRecords()
        // Leaving the Me tab ends the screen scope this sign-out may run in, so the tab switches
        // only after the last suspension.
        _selectedTab.value = RootTab.TRIPS
        // Published last, and persisted through setAuthenticationState.
        setAuthenticationState(AuthenticationState.GUEST)
    }

    /**
     * Find or create outbound-server User/Account/Profile records for the
     * Cognito user.
     */
    private suspend fun linkCognitoUserToProfile(cognitoUser: CognitoUser) {
        // User
        val user = runCatching { findOrCreateUser(cognitoUser) }.getOrNull()
        // Published even when null, which clears any previous user. A null user returns before the
        // account step, so the account and profile flows keep their earlier values.
        _activeUser.value = user
        user ?: return

        // Account
        val account = runCatching { findOrCreateAccount(user, cognitoUser) }.getOrNull()
        // Like the user step: a failed lookup publishes null and stops here, so the profile, roles
        // and keychains are not refreshed.
        _activeAccount.value = account
        account ?: return
        // Both the in-memory and persisted ids change only after an account resolves, so a failed
        // lookup keeps the old id for offline use.
        lastKnownAccountId = account.id
        SessionStore.shared.lastAccountId = account.id

        // Profile
        val profile = runCatching { findOrCreateProfile(account, cognitoUser) }.getOrNull()
        // A failed profile lookup publishes null but does not stop the role and keychain loads
        // below.
        _activeProfile.value = profile

        // Roles come from the "me" endpoint, not from the account record's roles field.
        loadRoles()
        loadRezMagicKeychains(user.id)
    }

    private suspend fun findOrCreateUser(cognitoUser: CognitoUser): User {
        // The user record is matched by Cognito sub.
        val params = mapOf("sub" to cognitoUser.sub)
        val cacheKey = ResponseCache.key("users", params)
        // An HTTP error is rethrown without using the cache, because the server did answer. An
        // IOException falls back to the cached body under the same key; a cache miss or an
        // undecodable cache entry rethrows the original IOException. Only a decoded cache hit is
        // reported to OfflineState. The body is cached only after it decodes.
        val existing = try {
            val raw = ApiClient.rawGet("users", queryParams = params)
            val items = ApiClient.json.decodeFromString(
                kotlinx.serialization.builtins.ListSerializer(User.serializer()), raw)
            ApiClient.cacheOnSuccess(raw, "users", cacheKey)
            items
        } catch (e: ApiHttpException) {
            throw e
        } catch (e: IOException) {
            ResponseCache.shared.load("users", cacheKey)?.let { hit ->
                runCatching {
                    ApiClient.json.decodeFromString(
                        kotlinx.serialization.builtins.ListSerializer(User.serializer()), hit.body)
                }.getOrNull()?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
            } ?: throw e
        }.firstOrNull()
        // The first match wins. An empty list, from the server or from the cache, leads to the
        // POST below.
        if (existing != null) return existing

        // No record — create one.
        val bodyString = ApiClient.json.encodeToString(
            User.serializer(), User(sub = cognitoUser.sub, email = cognitoUser.email, name = cognitoUser.name ?: cognitoUser.email, status = "active")
        )
        // When Cognito has no name, the new user is named by its email.
        val created = ApiClient.rawSend("POST", "users", body = bodyString)
        return ApiClient.json.decodeFromString(User.serializer(), created)
    }

    private suspend fun findOrCreateAccount(user: User, cognitoUser: CognitoUser): Account {
        // The account lookup uses the same network-then-cache pattern as the user lookup, keyed by
        // user id.
        val params = mapOf("userId" to user.id)
        val cacheKey = ResponseCache.key("accounts", params)
        val existing = try {
            val raw = ApiClient.rawGet("accounts", queryParams = params)
            val items = ApiClient.json.decodeFromString(
                kotlinx.serialization.builtins.ListSerializer(Account.serializer()), raw)
            ApiClient.cacheOnSuccess(raw, "accounts", cacheKey)
            items
        } catch (e: ApiHttpException) {
            throw e
        } catch (e: IOException) {
            ResponseCache.shared.load("accounts", cacheKey)?.let { hit ->
                runCatching {
                    ApiClient.json.decodeFromString(
                        kotlinx.serialization.builtins.ListSerializer(Account.serializer()), hit.body)
                }.getOrNull()?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
            } ?: throw e
        }.firstOrNull()
        if (existing != null) return existing

        // A new account is created with the single role "traveler". isAdmin and isStaff, however,
        // read roles from loadRoles, not from this field.
        val bodyString = ApiClient.json.encodeToString(
            Account.serializer(),
            Account(
                userId = user.id,
                email = cognitoUser.email,
                displayName = cognitoUser.name ?: cognitoUser.email,
                roles = listOf("traveler")
            )
        )
        val created = ApiClient.rawSend("POST", "accounts", body = bodyString)
        return ApiClient.json.decodeFromString(Account.serializer(), created)
    }

    private suspend fun findOrCreateProfile(account: Account, cognitoUser: CognitoUser): Profile {
        // Pending passenger-list preference parked in Prefs; applied to the
        // profile below and then cleared.
        val pendingShowInList = com.britevik.outbound.ui.components.Prefs.shared.pendingShowInPassengerList

        // The profile lookup uses the same pattern, keyed by account id.
        val params = mapOf("accountId" to account.id)
        val cacheKey = ResponseCache.key("profiles", params)
        val existing = try {
            val raw = ApiClient.rawGet("profiles", queryParams = params)
            val items = ApiClient.json.decodeFromString(
                kotlinx.serialization.builtins.ListSerializer(Profile.serializer()), raw)
            ApiClient.cacheOnSuccess(raw, "profiles", cacheKey)
            items
        } catch (e: ApiHttpException) {
            throw e
        } catch (e: IOException) {
            ResponseCache.shared.load("profiles", cacheKey)?.let { hit ->
                runCatching {
                    ApiClient.json.decodeFromString(
                        kotlinx.serialization.builtins.ListSerializer(Profile.serializer()), hit.body)
                }.getOrNull()?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
            } ?: throw e
        }.firstOrNull()
        // A newly created profile takes the pending preference directly, so it never needs the PUT
        // below.
        val profile = existing ?: run {
            val bodyString = ApiClient.json.encodeToString(
                Profile.serializer(),
                Profile(
                    accountId = account.id,
                    formalName = cognitoUser.name,
                    showInPassengerList = pendingShowInList
                )
            )
            val created = ApiClient.rawSend("POST", "profiles", body = bodyString)
            ApiClient.json.decodeFromString(Profile.serializer(), created)
        }
        // Reached only after the lookup or creation succeeds. If either one throws, the preference
        // stays parked for the next sign-in.
        com.britevik.outbound.ui.components.Prefs.shared.pendingShowInPassengerList = null
        // Existing profile without this preference — apply the pending value
        // if present and not explicitly set already.
        if (existing == null || pendingShowInList == null || existing.showInPassengerList != null) {
            return profile
        }
        // A failed id check, PUT or decode returns the unchanged profile. The pending value is
        // already cleared, so the update is not retried.
        return runCatching {
            val updated = profile.copy(showInPassengerList = pendingShowInList)
            require(updated.id.isNotEmpty()) { "Cannot update a record with no id" }
            val path = "profiles/" + updated.id
            val bodyString = ApiClient.json.encodeToString(Profile.serializer(), updated)
            val raw = ApiClient.rawSend("PUT", path, body = bodyString)
            ApiClient.json.decodeFromString(Profile.serializer(), raw)
        }.getOrDefault(profile)
    }

    suspend fun loadRoles() {
        val roles = try {
            val json = ApiClient.rawGet("me")
            // Decoding uses a lenient Json that ignores unknown keys, so extra fields in the "me"
            // response do not fail it. This call has no cache fallback, so any failure, offline
            // included, empties the roles.
            Json { ignoreUnknownKeys = true }.decodeFromString<MeResponse>(json).roles
        } catch (err: Exception) {
            Log.w(TAG, "Failed to load roles: ${err.message}")
            emptyList()
        }
        _roles.value = roles
    }

    suspend fun loadSettings() {
        val map = try {
            val cacheKey = ResponseCache.key("settings", null)
            val settings = try {
                val raw = ApiClient.rawGet("settings", queryParams = null)
                val items = ApiClient.json.decodeFromString(
                    kotlinx.serialization.builtins.ListSerializer(Setting.serializer()), raw)
                ApiClient.cacheOnSuccess(raw, "settings", cacheKey)
                items
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                ResponseCache.shared.load("settings", cacheKey)?.let { hit ->
                    runCatching {
                        ApiClient.json.decodeFromString(
                            kotlinx.serialization.builtins.ListSerializer(Setting.serializer()), hit.body)
                    }.getOrNull()?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // Settings with a null key are dropped and null values become "". For example, key
            // "theme" with a null value maps to "theme" -> "". For duplicate keys, toMap keeps the
            // last one.
            settings.mapNotNull { s -> s.key?.let { k -> k to (s.value ?: "") } }.toMap()
        } catch (err: Exception) {
            Log.w(TAG, "Failed to load settings: ${err.message}")
            emptyMap()
        }
        // Any failure, HTTP errors included, replaces the map with an empty one.
        _settings.value = map
    }

    /** Filter the active user's keychains for REZmagic credentials. */
    suspend fun loadRezMagicKeychains(userId: String) {
        val kcs = try {
            val params = mapOf("userId" to userId)
            val cacheKey = ResponseCache.key("keychains", params)
            val keychains = try {
                val raw = ApiClient.rawGet("keychains", queryParams = params)
                val items = ApiClient.json.decodeFromString(
                    kotlinx.serialization.builtins.ListSerializer(Keychain.serializer()), raw)
                ApiClient.cacheOnSuccess(raw, "keychains", cacheKey)
                items
            } catch (e: ApiHttpException) {
                throw e
            } catch (e: IOException) {
                ResponseCache.shared.load("keychains", cacheKey)?.let { hit ->
                    runCatching {
                        ApiClient.json.decodeFromString(
                            kotlinx.serialization.builtins.ListSerializer(Keychain.serializer()), hit.body)
                    }.getOrNull()?.also { OfflineState.noteServedFromCache(hit.storedAtMillis) }
                } ?: throw e
            }
            // Matches case-insensitively, so both "REZmagic" and "rezmagic" are kept.
            keychains.filter { it.service.equals("rezmagic", ignoreCase = true) }
        } catch (e: Exception) {
            // Errors yield an empty list, and the loaded flag below is still set.
            emptyList()
        }
        _rezMagicKeychains.value = kcs
        _rezMagicKeychainsLoaded.value = true
    }
}
