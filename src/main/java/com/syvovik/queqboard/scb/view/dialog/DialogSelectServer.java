/*
 * Shows an untitled dialog in which the user types a server name; a recognized name is written to
 * the shared Parameter singleton, reported to the registered listener as an int code, and the
 * dialog closes. The constructor seeds select_server from Parameter's stored server type, and
 * onClick matches the typed text. The cancel button closes the dialog without notifying anyone.
 * setDialogDismissListener has to be called before the select button is pressed, because every
 * select path, including unrecognized text, calls the listener.
 */
package com.syvovik.queqboard.scb.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvovik.queqboard.scb.R;
import com.syvovik.queqboard.scb.utility.Parameter;

public class DialogSelectServer extends Dialog implements View.OnClickListener{
    private Context mContext ;
    private Button btSelect ;
    private final ImageButton ib_cancel;
    private final EditText et_server;
    private OnDialogDismissListener mOnDismissListener;
    private final TextView tv_error;
    /**
     * Code sent to the listener: 2 for SIT, 0 for UAT, and 1 for PRODUCTION and for any
     * unrecognized text.
     */
    private int select_server =0;
    public DialogSelectServer(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_server);
        // Clears the window's decor background so only the layout's own drawing shows around the
        // content.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside touches do not close the dialog; only ib_cancel or a recognized
        // entry dismisses it.
        setCancelable(false);
        tv_error = findViewById(R.id.tv_error);
        btSelect= findViewById(R.id.btSelect);
        ib_cancel = findViewById(R.id.ib_cancel);
        et_server = findViewById(R.id.et_server);

        btSelect.setOnClickListener(this);
        ib_cancel.setOnClickListener(this);
        select_server = Parameter.INSTANCE.getServerType();

    }

    @Override
    public void onClick(View v) {
        if ( v.equals(btSelect) ) {
            String messege = et_server.getText().toString();
            // The input is cleared on every submit, so after an error the user retypes from an
            // empty field.
            et_server.setText("");

            // Matching is exact: only the all-uppercase or all-lowercase spelling of each name
            // counts, so "Sit" or "sit " with a trailing space goes to the default branch.
            switch (messege){
                case "SIT":
                case "sit":
                    tv_error.setVisibility(View.INVISIBLE);
                    select_server = 2;
                    Parameter.INSTANCE.setServerType(select_server);
                    Parameter.INSTANCE.setServer("SIT");
                    Parameter.INSTANCE.setServerType(0);;
                    mOnDismissListener.onDismiss(select_server);
                    dismiss();
                    break;
                case "UAT":
                case "uat":
                    tv_error.setVisibility(View.INVISIBLE);
                    select_server = 0;
                    Parameter.INSTANCE.setServerType(select_server);
                    Parameter.INSTANCE.setServer("UAT");
                    Parameter.INSTANCE.setServerType(1);;
                    mOnDismissListener.onDismiss(select_server);
                    dismiss();
                    break;
                case "PRODUCTION":
                case "production":
                    tv_error.setVisibility(View.INVISIBLE);
                    select_server = 1;
                    Parameter.INSTANCE.setServerType(select_server);
                    Parameter.INSTANCE.setServer("PRODUCTION");
                    Parameter.INSTANCE.setServerType(2);;
                    mOnDismissListener.onDismiss(select_server);
                    dismiss();
                    break;
                default:
                    // Unknown input: show the error, fall back to production and keep the dialog open
                    tv_error.setVisibility(View.VISIBLE);
                    select_server = 1;
                    Parameter.INSTANCE.setServerType(select_server);
                    Parameter.INSTANCE.setServer("PRODUCTION");
                    Parameter.INSTANCE.setServerType(select_server);
                    Parameter.INSTANCE.setServerType(2);;
                    mOnDismissListener.onDismiss(select_server);
            }



        } else if(v.equals(ib_cancel)) {
            // Cancel leaves Parameter and select_server unchanged and does not call the listener.
            et_server.setText("");
            dismiss();
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setDialogDismissListener(OnDialogDismissListener dialogDismissListener) {
        mOnDismissListener = dialogDismissListener;
    }
    /**
     * Receives select_server's code: 2, 0 or 1, as mapped on that field.
     */
    public interface OnDialogDismissListener {
        void onDismiss(int select);
    }

}
