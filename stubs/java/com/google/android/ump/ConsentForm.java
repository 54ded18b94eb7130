// Stand-in for Google's User Messaging Platform SDK (user-messaging-platform), which can't be had here.
// The consent form: a plain dialog with a short consent text and an OK button; its dismissal
// calls the dismissed listener with no error.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConsentForm {

    private static final String CONSENT_TEXT = "This app shows ads.";

    ConsentForm() {
    }

    public void show(Activity activity, final OnConsentFormDismissedListener dismissedListener) {
        // Unlike the SDK's form, closing this dialog never changes the consent status.
        new AlertDialog.Builder(activity)
                .setMessage(CONSENT_TEXT)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissedListener.onConsentFormDismissed(null);
                    }
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
