/*
 * Shows the licence dialog until it is accepted. show returns at once if the accepted flag is
 * already in the app's preferences. Otherwise it puts up a dialog that cannot be cancelled, so the
 * reader must press one of its buttons. Accept stores the flag; Decline finishes the activity
 * without storing anything, so the dialog appears again next time.
 */
package com.solberen.nrt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The licence: shown until it is accepted. Accept remembers it in the app's preferences; Decline
 * closes the activity.
 */
public class SimpleEula {

    private static final String EULA_ACCEPTED = "eulaAccepted";

    /**
     * Used both as the dialog's context and as the activity that Decline closes.
     */
    private final Activity mActivity;

    public SimpleEula(Activity context) {
        mActivity = context;
    }

    public void show() {
        String prefName = ((MyApplication) mActivity.getApplication()).getPrefName();
        final SharedPreferences prefs = mActivity.getSharedPreferences(prefName, 0);
        if (prefs.getBoolean(EULA_ACCEPTED, false))
            return;

        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(EULA_ACCEPTED, true).commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })
                .show();
    }
}
