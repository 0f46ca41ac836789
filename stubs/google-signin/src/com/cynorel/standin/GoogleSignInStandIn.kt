/*
 * Stand-in for the device's Google sign-in: the Google Play services account picker that answers
 * play-services-auth's sign-in request (the Intent for its SignInHubActivity that
 * GoogleSignInClient.signInIntent builds). A host without Play services has none. [answer] gives what
 * the device hands back to the requesting activity, in the result Intent that
 * GoogleSignIn.getSignedInAccountFromIntent reads: the account the user picks ([email]) signed in,
 * under the extra "googleSignInAccount", with the id token the stand-in server accepts
 * ("google-local:<email>", stubs/server/README.md); or, when [email] is null, a cancel (RESULT_CANCELED,
 * status SIGN_IN_CANCELLED under "googleSignInStatus"). The host delivers it as the activity's result
 * (HostServices.install, used by the start command and the tests).
 */
package com.cynorel.standin

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.os.Parcel
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

object GoogleSignInStandIn {
    /** The account the user picks in the account picker; null: the user cancels. */
    var email: String? = "alice@example.com"

    /** The device's answer to [request]; null when it is not a Google sign-in request. */
    fun answer(request: Intent): Instrumentation.ActivityResult? {
        if (request.component?.className != SignInHubActivity::class.java.name) return null
        val email = email ?: return Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        return Instrumentation.ActivityResult(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account(email)))
    }

    /** The signed-in account as Play services parcels it (GoogleSignInAccount's fields, version 3). */
    private fun account(email: String): GoogleSignInAccount {
        val parcel = Parcel.obtain()
        val header = SafeParcelWriter.beginObjectHeader(parcel)
        SafeParcelWriter.writeInt(parcel, 1, 3)
        SafeParcelWriter.writeString(parcel, 2, "local-$email", false) // id
        SafeParcelWriter.writeString(parcel, 3, "google-local:$email", false) // id token
        SafeParcelWriter.writeString(parcel, 4, email, false)
        SafeParcelWriter.writeString(parcel, 5, email.substringBefore('@'), false) // display name
        SafeParcelWriter.writeLong(parcel, 8, System.currentTimeMillis() / 1000 + 3600) // expires, in seconds
        SafeParcelWriter.writeString(parcel, 9, email, false) // obfuscated identifier
        SafeParcelWriter.writeTypedList(parcel, 10, listOf(Scope(Scopes.OPEN_ID), Scope(Scopes.EMAIL), Scope(Scopes.PROFILE)), false)
        SafeParcelWriter.finishObjectHeader(parcel, header)
        parcel.setDataPosition(0)
        return GoogleSignInAccount.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }
}
