/*
 * Shows a one-button alert over the stored context. The one-argument form labels the button "OK"
 * and passes no listener, so a tap just closes the dialog.
 */
package com.alvalix.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain alert dialogs.
 */
public class DialogCreate {
    private final Context context;

    public DialogCreate(Context context) {
        this.context = context;
    }

    public void Alert(String message) {
        Alert(message, "OK", null);
    }

    public void Alert(String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }
}
