// Stand-in for UMP's consent form (com.google.android.ump): a dialog that asks for consent; the user's
// choice is stored and the form is dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {

    private final ConsentInformation info;
    private final boolean privacyOptions;

    ConsentForm(ConsentInformation info, boolean privacyOptions) {
        this.info = info;
        this.privacyOptions = privacyOptions;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Either button stores OBTAINED and only the purpose-consents key, while UMP's form writes
        // the full set of IAB TCF keys.
        new AlertDialog.Builder(activity)
                .setTitle(privacyOptions ? "Privacy options" : "This app asks for your consent")
                .setMessage("The app and its partners use your data to show personalised ads and measure them.")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> {
                    info.storeChoice(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (d, w) -> {
                    info.storeChoice(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
