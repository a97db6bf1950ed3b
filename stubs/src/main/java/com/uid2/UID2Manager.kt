// Stand-in for the UID2 Android SDK's UID2Manager, UID2ManagerState and exceptions (com.uid2): generating an
// identity from an email derives its tokens here from the normalised email's SHA-256 instead of asking the
// UID2 operator; the state flow (kotlinx-coroutines, the real package) moves to Established. Fetches nothing.
package com.uid2

import android.content.Context
import android.util.Base64
import com.uid2.data.IdentityRequest
import com.uid2.data.UID2Identity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.security.MessageDigest

open class UID2Exception(message: String? = null) : Exception(message)

class InputValidationException(message: String? = null) : UID2Exception(message)

sealed interface UID2ManagerState {
    object Loading : UID2ManagerState
    data class Established(val identity: UID2Identity) : UID2ManagerState
    data class Refreshed(val identity: UID2Identity) : UID2ManagerState
    object NoIdentity : UID2ManagerState
    data class Expired(val identity: UID2Identity) : UID2ManagerState
    object RefreshExpired : UID2ManagerState
    object OptOut : UID2ManagerState
}

class UID2Manager private constructor() {
    private val mutableState = MutableStateFlow<UID2ManagerState>(UID2ManagerState.NoIdentity)
    val state: StateFlow<UID2ManagerState> = mutableState
    private var identity: UID2Identity? = null

    val advertisingToken: String?
        get() = identity?.advertisingToken

    sealed interface GenerateIdentityResult {
        object Success : GenerateIdentityResult
        data class Error(val ex: UID2Exception) : GenerateIdentityResult
    }

    /**
     * In this stub, subscriptionId and publicKey go unused, whereas the UID2 SDK uses them to
     * encrypt the request it sends to the operator for client-side token generation.
     */
    fun generateIdentity(
        identityRequest: IdentityRequest,
        subscriptionId: String,
        publicKey: String,
        onResult: (GenerateIdentityResult) -> Unit
    ) {
        val email = (identityRequest as IdentityRequest.Email).email.trim().lowercase()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) {
            throw InputValidationException("invalid email")
        }
        val hash = MessageDigest.getInstance("SHA-256").digest(email.toByteArray())
        val token = "A4" + Base64.encodeToString(hash, Base64.NO_WRAP or Base64.NO_PADDING)
        val now = System.currentTimeMillis()
        // These expiries are fixed here at 3,600,000 ms (one hour) and 86,400,000 ms (one day)
        // from now, whereas the UID2 SDK takes them from the operator's response.
        val newIdentity = UID2Identity(token, "refresh-$token", now + 3_600_000, now + 86_400_000)
        identity = newIdentity
        mutableState.value = UID2ManagerState.Established(newIdentity)
        onResult(GenerateIdentityResult.Success)
    }

    companion object {
        private var instance: UID2Manager? = null

        val isInitialized: Boolean
            get() = instance != null

        @JvmStatic
        fun init(context: Context) {
            if (instance != null) throw UID2Exception("UID2Manager already initialized")
            instance = UID2Manager()
        }

        @JvmStatic
        fun getInstance(): UID2Manager = instance ?: throw IllegalStateException("UID2Manager not initialized")
    }
}
