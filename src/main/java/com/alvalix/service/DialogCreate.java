package com.alvalix.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with one button.
 */
public class DialogCreate {
    private Context context;

    public DialogCreate(Context context) {
        this.context = context;
    }

    public void Alert(String message) {
        Alert(message, "OK", null);
    }

    public void Alert(String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, listener).show();
    }
}
