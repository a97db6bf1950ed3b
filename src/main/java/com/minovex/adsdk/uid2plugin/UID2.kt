/*
 * Keeps the UID2 advertising token mirrored in the app's shared preferences under "uid2_token".
 * init sets up UID2Manager, opens the preferences store and starts a coroutine that collects the
 * manager's state flow. That coroutine writes the current token on Established or Refreshed and
 * removes it on Expired, RefreshExpired or OptOut. generateIdentity asks the manager for an
 * identity once per new email and remembers that email under "user_email". init must run first,
 * because every other method that touches mSharedPreferences throws
 * UninitializedPropertyAccessException before it is assigned.
 */
package com.minovex.adsdk.uid2plugin

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.minovex.adsdk.common.SharedProxy
import com.uid2.InputValidationException
import com.uid2.UID2Exception
import com.uid2.UID2Manager
import com.uid2.UID2ManagerState
import com.uid2.data.IdentityRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UID2 {
    private val TAG = "ADSDK.UID2"
    private val PublicKey = "YOUR_UID2_PUBLIC_KEY"
    private val SubscriptionID = "YOUR_UID2_SUBSCRIPTION_ID"
    /**
     * Assigned only in init; the collector, doSaveUID2Token and generateIdentity all read it.
     */
    private lateinit var mSharedPreferences: SharedPreferences
    /**
     * Holds the running state collector so a repeated init can cancel it before starting another.
     */
    private var mStateJob: Job? = null

    @JvmStatic
    fun init(context: Context?) {
        try {
            Log.d(TAG, " UID2Manager.init ")
            val start = System.currentTimeMillis()
            // UID2Manager.init runs once per process; later calls only refresh mSharedPreferences
            // and restart the state collector.
            if (!UID2Manager.isInitialized) {
                // A null context throws NullPointerException here, which the UID2Exception catch
                // below does not handle.
                UID2Manager.init(context!!)
            }
            mSharedPreferences =
                context!!.getSharedPreferences(SharedProxy.AD_SDK_SP_NAME, Context.MODE_PRIVATE)
            // Elapsed milliseconds cover both the manager init check and the preferences lookup.
            Log.d(TAG, " UID2Manager.init use \uff1a ${System.currentTimeMillis() - start}")
            // Without this cancel, each extra init would leave another collector writing the same
            // key.
            mStateJob?.cancel()
            // GlobalScope ties the collector to no lifecycle; collect on the state flow suspends
            // until this job is cancelled by the next init.
            mStateJob = GlobalScope.launch {
                UID2Manager.getInstance().state.collect { state ->
                    Log.d(TAG, "State Update: $state")
                    when (state) {
                        is UID2ManagerState.Loading -> {

                        }

                        is UID2ManagerState.Established -> {
                            println("state Established : ${state.identity}")
                            // Established and Refreshed both write the token.
                            doSaveUID2Token(context)
                        }

                        is UID2ManagerState.Refreshed -> {
                            println("state Refreshed : ${state.identity}")
                            doSaveUID2Token(context)
                        }

                        is UID2ManagerState.NoIdentity -> {
                            println("state NoIdentity : ")
                        }

                        is UID2ManagerState.Expired -> {
                            println("state Expired : ${state.identity}")
                            // Removing the key keeps the stored value from outliving the identity
                            // the manager has dropped; RefreshExpired and OptOut do the same.
                            mSharedPreferences.edit().remove("uid2_token").apply()
                        }

                        is UID2ManagerState.RefreshExpired -> {
                            println("state : RefreshExpired")
                            mSharedPreferences.edit().remove("uid2_token").apply()
                        }

                        is UID2ManagerState.OptOut -> {
                            println("state :OptOut ")
                            mSharedPreferences.edit().remove("uid2_token").apply()
                        }

                        else -> {
                            println("")
                        }
                    }
                }
            }
        } catch (e: UID2Exception) {
            // Only UID2Exception is caught; any other exception from init propagates to the
            // caller.
            e.printStackTrace()
        }
    }

    /**
     * Reads the token from the manager rather than from the state's identity; putString with a
     * null token removes the key, as Android documents.
     */
    private fun doSaveUID2Token(context: Context?) {
        val token = getAdvertisingToken()
        mSharedPreferences.edit().putString("uid2_token", token).apply()
    }


    @JvmStatic
    fun generateIdentity(context: Context?, email: String?) {
        // A null email, or one equal to the stored email, sends no request; e.g. stored "a@x",
        // call with "a@x" does nothing, call with "b@x" requests. An empty email matches the ""
        // default and is also skipped.
        if (email != null && email != mSharedPreferences.getString("user_email", "")) {
            try {
                // Stored before the request and removed again if the request fails, so the same
                // email is retried on later calls.
                mSharedPreferences.edit().putString("user_email", email).apply()
                UID2Manager.getInstance().generateIdentity(
                    IdentityRequest.Email(email),
                    SubscriptionID,
                    PublicKey
                ) { out ->
                    Log.d(TAG, "generateIdentityResult :$out")
                    when (out) {
                        is UID2Manager.GenerateIdentityResult.Success -> {
                            // Saves the token right away, without waiting for the state collector
                            // to see the new identity.
                            doSaveUID2Token(context)
                        }

                        else -> {
                            // Removes the email only if it is still the stored one, so a failed
                            // older request cannot erase an email stored by a later call.
                            if (mSharedPreferences.getString("user_email", "") == email) {
                                mSharedPreferences.edit().remove("user_email").apply()
                            }
                        }
                    }
                }
            } catch (e: InputValidationException) {
                // Validation failures reach the caller as an unchecked RuntimeException.
                throw RuntimeException(e)
            }
        }
    }

    @JvmStatic
    fun getAdvertisingToken() : String?{
        // Null when the manager holds no identity.
        val token: String? = UID2Manager.getInstance().advertisingToken
        Log.d(TAG, "getToken token :" + token)
        return token
    }
}
