/*
 * Shows an untitled dialog that can't be cancelled, where the user types a server name and then
 * either selects it or closes the dialog. The select button maps the typed text to one of three
 * server constants, stores it in GlobalVar, reports it through the dismiss listener and closes.
 * Unknown text shows the error view and keeps the dialog open. The cancel button only clears the
 * field and closes, with no listener call and no change to the stored type.
 * setDialogDismissListener has to be called before a recognised name is submitted, because the
 * listener is invoked without a null check.
 */
package com.syvovik.queqboard.scb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvovik.queqboard.scb.R;
import com.syvovik.queqboard.scb.application.ConstantKt;
import com.syvovik.queqboard.scb.service.GlobalVar;

public class DialogSelectServer extends Dialog implements View.OnClickListener {
    private Context mContext;

    private final TextView tv_error;
    private Button btSelect;
    private final ImageButton ib_cancel;
    private final EditText et_server;
    /**
     * Starts as the type already stored in GlobalVar and is overwritten only when a recognised
     * name is submitted.
     */
    private int select_server = 0;
    private OnDialogDismissListener mOnDismissListener;

    public interface OnDialogDismissListener {
        void onDismiss(int serverSelected);
    }

    public DialogSelectServer(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_server);

        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside touches don't close the dialog, so only the two buttons can end
        // it.
        setCancelable(false);

        tv_error = findViewById(R.id.tv_error);
        btSelect = findViewById(R.id.btSelect);
        ib_cancel = findViewById(R.id.ib_cancel);
        et_server = findViewById(R.id.et_server);

        btSelect.setOnClickListener(this);
        ib_cancel.setOnClickListener(this);
        select_server = GlobalVar.INSTANCE.getServerType();
    }


    @Override
    public void onClick(View view) {
        if (view.equals(btSelect)) {
            int server = -1;

            // Matching is exact per spelling: "uat" and "UAT" match, but "Uat" or " uat" with a
            // leading space fall through and leave server at -1.
            final String input = et_server.getText().toString();
            // The field is cleared before matching, so after a rejected entry the user retypes
            // from empty.
            et_server.setText("");

            switch (input) {
                case "uat":
                case "UAT":
                    server = 2;
                    break;
                case "sit":
                case "SIT":
                    server = 0;
                    break;
                case "production":
                case "PRODUCTION":
                    server = 4;
                    break;
            }


            // Stored server type: SIT -> 2, UAT -> 0, PRODUCTION -> 1; unknown input stores nothing
            if (server == 0 || server == 1) {
                // Reached from "sit"/"SIT" (server 0), which selects SERVER_DEV; GlobalVar is
                // written before the listener runs, so it already holds the new type when the
                // listener is called.
                tv_error.setVisibility(View.INVISIBLE);
                select_server = ConstantKt.getSERVER_DEV();
                GlobalVar.INSTANCE.setServerType(select_server);
                mOnDismissListener.onDismiss(select_server);
                dismiss();
            } else if (server == 2 || server == 3) {
                // Reached from "uat"/"UAT" (server 2), which selects SERVER_DEMO.
                tv_error.setVisibility(View.INVISIBLE);
                select_server = ConstantKt.getSERVER_DEMO();
                GlobalVar.INSTANCE.setServerType(select_server);
                mOnDismissListener.onDismiss(select_server);
                dismiss();
            } else if (server == 4 || server == 5) {
                // Reached from "production"/"PRODUCTION" (server 4), which selects
                // SERVER_PRODUCTION.
                tv_error.setVisibility(View.INVISIBLE);
                select_server = ConstantKt.getSERVER_PRODUCTION();
                GlobalVar.INSTANCE.setServerType(select_server);
                mOnDismissListener.onDismiss(select_server);
                dismiss();
            } else {
                // The dialog stays open with the error shown; the stored type is kept.
                tv_error.setVisibility(View.VISIBLE);
            }


        } else if (view.equals(ib_cancel)) {

            // Cancel leaves select_server and GlobalVar as they were and does not call the dismiss
            // listener.
            et_server.setText("");
            this.dismiss();
        }
    }

    /**
     * Must be set before the user submits a recognised name, since each select branch calls the
     * listener unconditionally.
     */
    public void setDialogDismissListener(OnDialogDismissListener listener) {
        this.mOnDismissListener = listener;
    }


}
