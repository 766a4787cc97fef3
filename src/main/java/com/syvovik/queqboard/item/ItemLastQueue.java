/*
 * Compound view that inflates the item_wait_queue layout into itself and exposes its queue number
 * and counter text views. setContent fills them from a called-queue entry and makes both visible;
 * a null entry leaves the views unchanged.
 */
package com.syvovik.queqboard.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovik.queqboard.model.P_Show_Queues;
import com.syvovik.queqboard.scb.R;

public class ItemLastQueue extends RelativeLayout {

    private static final String TAG = "ItemLastQueue";
    Context context;
    public TextView tvQueueNumber;
    public TextView tvChannelServices;

    public ItemLastQueue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ItemLastQueue(Context context) {
        super(context);
        init();
    }

    public ItemLastQueue(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_wait_queue, null);
        tvQueueNumber = (TextView) inflate.findViewById(R.id.tvQueueNumber);
        tvChannelServices = (TextView) inflate.findViewById(R.id.tvChannelServices);

        addView(inflate);
    }

    public void setContent(P_Show_Queues.QueueCalled mWaitingQueue, String serviceName) {
        if (mWaitingQueue != null) {
            // tvQueueNumber is null when the inflated layout has no view with that id, and in that
            // case nothing is set.
            if (tvQueueNumber != null) {
                tvQueueNumber.setVisibility(VISIBLE);
                tvChannelServices.setVisibility(VISIBLE);
                tvQueueNumber.setText(mWaitingQueue.getQ_no());
                // A counter of 0 or below leaves the label empty, unlike WaitingQueueAdapter,
                // which shows a dash for 0; counter 7 shows 7.
                tvChannelServices.setText(mWaitingQueue.getC_no() > 0 ? String.valueOf(mWaitingQueue.getC_no()) : "");
            }
        }
    }

}
