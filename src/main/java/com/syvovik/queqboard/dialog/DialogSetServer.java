/*
 * Non-cancelable dialog that lets the user choose between two servers with radio buttons and saves
 * the choice through GlobalVar. The constructor builds one RadioButton per entry of items_server,
 * tags each with its index and pre-checks the one whose index equals GlobalVar.getServer().
 * Checking another button updates select_server from that button's tag. Pressing OK stores the
 * choice with GlobalVar.setSerer, reports it to the listener and closes the dialog.
 */
package com.syvovik.queqboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvovik.queqboard.scb.R;
import com.syvovik.queqboard.services.GlobalVar;

public class DialogSetServer extends Dialog implements View.OnClickListener {
    private final String[] items_server = {"DEMO", "PRODUCTTION"};
    private int default_server = 1;
    private Context mContext;
    private RadioGroup rgServer;
    private Button btOK;
    private int select_server = 0;
    private OnDialogDismissListener mOnDismissListener;


    public DialogSetServer(final Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_setserver);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        setCancelable(false);
        GlobalVar.getInstance(mContext);
        rgServer = (RadioGroup) findViewById(R.id.rgServer);
        btOK = (Button) findViewById(R.id.btOK);
        btOK.setOnClickListener(this);

        // The stored server is an index into items_server, and this line always replaces the
        // initial value 1 of default_server.
        default_server = GlobalVar.getServer();
        select_server = default_server;
        for (int i = 0; i < items_server.length; i++) {
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(items_server[i]);
            radioButton.setTextColor(Color.BLACK);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setTag(i);

            rgServer.addView(radioButton);
            // The check comes after addView because the group gives each child RadioButton an id
            // when it is added, and check needs that id.
            if (i == default_server) {
                rgServer.check(radioButton.getId());
            }
        }
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                select_server = (int) checkedRadioButton.getTag();
            }
        });

    }

    @Override
    public void onClick(View v) {

        if (v.equals(btOK)) {
            GlobalVar.setSerer(select_server);
            // setDialogDismissListener must be called before OK is pressed, since the listener is
            // called here without a null check.
            mOnDismissListener.onDismiss(select_server);
            dismiss();
        }
    }

    public void setDialogDismissListener(OnDialogDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public interface OnDialogDismissListener {
        void onDismiss(int position);
    }
}
