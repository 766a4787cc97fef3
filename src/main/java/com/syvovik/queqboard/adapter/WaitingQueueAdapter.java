/*
 * Adapts a list of called queues into list rows built from item_wait_queue, showing each queue
 * number and its counter number. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag, so views are looked up by id only when a row is first inflated. The first four rows
 * are drawn in the orange color resource and the rest in black. A counter number of 0 is shown as
 * a dash.
 */
package com.syvovik.queqboard.adapter;

import android.content.Context;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovik.queqboard.model.P_Show_Queues;
import com.syvovik.queqboard.scb.R;

import java.util.ArrayList;

public class WaitingQueueAdapter extends BaseAdapter {
    public static ArrayList<String> selectList = new ArrayList<>();
    ArrayList<P_Show_Queues.QueueCalled> data;
    ArrayList<String> select = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater = null;

    public WaitingQueueAdapter(Context context, ArrayList<P_Show_Queues.QueueCalled> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the queue entry; callers that need the data must
        // index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        View vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_wait_queue, null);
            holder = new ViewHolder();
            holder.tvQueueNumber = (TextView) vi.findViewById(R.id.tvQueueNumber);
            holder.tvChannelServices = (TextView) vi.findViewById(R.id.tvChannelServices);
            holder.ivAvatar = (ImageView) vi.findViewById(R.id.ivAvatar);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.tvQueueNumber.setText(data.get(position).getQ_no());
        // Both branches set the color because a recycled row keeps whatever color it was last
        // given; positions 0 to 3 get orange, so position 4 is the first black row.
        if (position < 4) {
            holder.tvQueueNumber.setTextColor(ContextCompat.getColor(context, R.color.orange));
            holder.tvChannelServices.setTextColor(ContextCompat.getColor(context, R.color.orange));
        } else {
            holder.tvQueueNumber.setTextColor(Color.BLACK);
            holder.tvChannelServices.setTextColor(Color.BLACK);
        }
        // Counter 0 shows a dash, while counter 5 shows 5.
        if (data.get(position).getC_no() == 0) {
            holder.tvChannelServices.setText("-");
        } else {
            holder.tvChannelServices.setText(String.valueOf(data.get(position).getC_no()));
        }


        return vi;
    }

    class ViewHolder {
        TextView tvQueueNumber;
        TextView tvChannelServices;
        ImageView ivAvatar;
    }

}
