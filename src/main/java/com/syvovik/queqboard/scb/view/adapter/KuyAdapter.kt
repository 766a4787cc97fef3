/*
 * Shows a list of Queue entries as a grid eight wide. updateQueueList splits the flat list into
 * rows of up to eight, and each row becomes one RecyclerView item inflated from item_kuy. During
 * binding, each of the holder's eight TextViews is filled with the q_no of the queue at the same
 * index in that row. Any slot with no queue is hidden.
 */
package com.syvovik.queqboard.scb.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue

class KuyAdapter : RecyclerView.Adapter<KuyAdapter.ViewHolder>() {

    private val queueList = arrayListOf<ArrayList<Queue>>()

    fun updateQueueList(list: List<Queue>) {
        // The old rows are dropped before regrouping. A new row starts at each multiple of eight,
        // so row i/8 exists for every other i. For example, nineteen queues give rows of 8, 8 and
        // 3.
        queueList.clear()
        // Group the queues into rows of eight
        list.forEachIndexed { i, queue -> if (i % 8 == 0) queueList.add(arrayListOf(queue)) else queueList[i / 8].add(queue) }
    }

    override fun getItemCount() = queueList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_kuy, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.item.forEachIndexed { index, item ->
            if (index < 0 || queueList[position].size <= index) {
                item.visibility = View.INVISIBLE
            } else {
                item.visibility = View.VISIBLE
                item.text = queueList[position][index].q_no
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val item1: TextView = itemView.findViewById(R.id.item1)
        private val item2: TextView = itemView.findViewById(R.id.item2)
        private val item3: TextView = itemView.findViewById(R.id.item3)
        private val item4: TextView = itemView.findViewById(R.id.item4)
        private val item5: TextView = itemView.findViewById(R.id.item5)
        private val item6: TextView = itemView.findViewById(R.id.item6)
        private val item7: TextView = itemView.findViewById(R.id.item7)
        private val item8: TextView = itemView.findViewById(R.id.item8)
        /**
         * The array order sets the column order: the queue at index k of a row goes into the
         * TextView at position k here.
         */
        val item = arrayOf(item1, item2, item3, item4, item5, item6, item7, item8)
    }
}
