/*
 * Groups the queue list into pages of four and binds each page to a row of four text slots, using
 * Parameter's second set of call colours. Pages rebuilt by updateQueueList feed getItemCount and
 * onBindViewHolder, and the last position reuses the first page.
 */
package com.syvovik.queqboard.scb.view.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.utility.setGradientDrawableColor

class Pharmacy2RightAdapter : RecyclerView.Adapter<Pharmacy2RightAdapter.ViewHolder>() {

    private val queueList = ArrayList<ArrayList<Queue>>()

    fun updateQueueList(list: List<Queue>) {
        queueList.clear()
        list.forEachIndexed { index, item ->
            if (index % 4 == 0) {
                queueList.add(arrayListOf(item))
            } else {
                queueList[index / 4].add(item)
            }
        }
    }

    // With more than one page, an extra trailing page repeats the first one
    override fun getItemCount(): Int {
        return if (queueList.size <= 1) queueList.size else queueList.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pharmacy2_right, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Three pages give itemCount 4 and position 3 rebinds page 0; an empty list gives
        // itemCount 0, so nothing is bound.
        val item = if (position == itemCount - 1) {
            queueList[0]
        } else {
            queueList[position]
        }
        holder.item.forEachIndexed { index, itemView ->
            if (index >= item.size) {
                itemView.visibility = View.INVISIBLE
            } else {
                itemView.text = item[index].q_no
                itemView.visibility = View.VISIBLE
                // Color.parseColor throws IllegalArgumentException if either Parameter string is
                // not a colour it can parse.
                itemView.setTextColor(
                    Color.parseColor(Parameter.colorRoomTextCall2),
                )
                itemView.setGradientDrawableColor(
                    Color.parseColor(Parameter.colorRoomTextCallBg2),
                )
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val item1: TextView = itemView.findViewById(R.id.item1)
        private val item2: TextView = itemView.findViewById(R.id.item2)
        private val item3: TextView = itemView.findViewById(R.id.item3)
        private val item4: TextView = itemView.findViewById(R.id.item4)

        /**
         * Array order follows item1 to item4, matching each queue's position within its page.
         */
        val item = arrayOf(item1, item2, item3, item4)
    }

}
