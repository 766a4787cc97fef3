/*
 * Compound view for a called queue that inflates item_last_queue and styles it from configuration
 * held by GlobalVar. init parses the stored configuration string with ConfigData. On success it
 * gives the service block a rounded background and sets text colors from the configured color
 * strings, then adds the layout. Otherwise it shows a non-cancelable alert with the result
 * message, whose OK button finishes the hosting Activity. setContent first switches the app's
 * resource locale to GlobalVar's language code, then writes the queue number and a localized
 * counter label; setqueqDefault writes a given number with a fixed counter label.
 */
package com.syvovik.queqboard.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovik.queqboard.model.M_Config;
import com.syvovik.queqboard.model.P_Show_Queues;
import com.syvovik.queqboard.scb.R;
import com.syvovik.queqboard.services.ConfigData;
import com.syvovik.queqboard.services.GlobalVar;

import java.util.Locale;

public class ItemQueue extends RelativeLayout {
    TextView tvQueueNumber;
    TextView tvChannelServices;
    LinearLayout layoutService;
    ImageView ivTransparent;
    Context context;

    public ItemQueue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ItemQueue(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ItemQueue(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    private void init() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_last_queue, null);

        layoutService = (LinearLayout) inflate.findViewById(R.id.layoutService);
        tvQueueNumber = (TextView) inflate.findViewById(R.id.tvQueueNumber);
        tvChannelServices = (TextView) inflate.findViewById(R.id.tvChannelServices);
        ivTransparent = (ImageView) inflate.findViewById(R.id.ivTransparent);

        GradientDrawable gd = new GradientDrawable();


        String config = GlobalVar.getConfigData();
        ConfigData configData = new ConfigData();

        M_Config m_config = configData.getConfig(config);
        if (m_config.isSuccess()) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // the configured colors must be in a form such as #RRGGBB.
            gd.setColor(Color.parseColor(m_config.getService_bg()));
            gd.setCornerRadius(10);
            tvQueueNumber.setTextColor(Color.parseColor(m_config.getService_queue_color()));
            tvChannelServices.setTextColor(Color.parseColor(m_config.getService_name_color()));

            layoutService.setBackground(gd);
            // The inflated layout is added only on success, so after a failed configuration the
            // view shows nothing.
            addView(inflate);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(m_config.getResult_message());
            alert.setCancelable(false);
            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((Activity) getContext()).finish();
                }
            });
            alert.show();
        }


    }

    public void setqueqDefault(String qNumber, int tag) {
        ivTransparent.setVisibility(View.GONE);
        tvQueueNumber.setText(qNumber);
        tvChannelServices.setText(getResources().getString(R.string.txt_counter_no2));
        Log.e("ItemQueue1", getResources().getString(R.string.txt_counter_no2));
    }

    @SuppressLint("SetTextI18n")
    public void setContent(P_Show_Queues.QueueCalled mWaitingQueue) {
        // Must run before the getString calls below so that the counter label comes from the
        // resources of the selected language.
        setLanguage();
        if (mWaitingQueue != null) {

            tvQueueNumber.setText(mWaitingQueue.getQ_no());
            Log.e("ItemQueue3", context.getResources().getConfiguration().locale.getDisplayCountry() + " " + GlobalVar.getLanguageCode());
            // For counter 3 the label is the txt_counter_no string, a space and 3; counter 0 gives
            // the string followed by a space and a dash.
            tvChannelServices.setText(getResources().getString(R.string.txt_counter_no) + " " + (mWaitingQueue.getC_no() == 0 ? "-" : mWaitingQueue.getC_no()));
            Log.e("ItemQueue2", getResources().getString(R.string.txt_counter_no) + " " + (mWaitingQueue.getC_no() == 0 ? "-" : mWaitingQueue.getC_no()));
        }
    }


    private void setLanguage() {
        Locale myLocale = null;

        switch (GlobalVar.getLanguageCode()) {
            case "zh-Hant":

                // zh-Hant maps to Chinese with Taiwan's country code; any other code is used as a
                // bare language, so th becomes Locale("th", "").
                myLocale = new Locale("zh", Locale.TAIWAN.getCountry());
                break;


            default:

                myLocale = new Locale(GlobalVar.getLanguageCode(), "");
                break;
        }
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Updating the configuration changes the Resources shared by everything that uses this
        // context, not just this view.
        res.updateConfiguration(conf, dm);
    }
}
