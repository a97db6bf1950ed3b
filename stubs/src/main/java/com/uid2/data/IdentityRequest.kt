// Stand-in for the UID2 Android SDK's IdentityRequest and UID2Identity (com.uid2.data).
package com.uid2.data

sealed interface IdentityRequest {
    data class Email(val email: String) : IdentityRequest
}

data class UID2Identity(
    val advertisingToken: String,
    val refreshToken: String,
    val identityExpires: Long,
    val refreshExpires: Long
)
