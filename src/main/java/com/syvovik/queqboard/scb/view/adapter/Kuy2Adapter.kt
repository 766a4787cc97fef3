/*
 * Shows a list of Queue entries as a grid four wide. updateQueueList splits the flat list into
 * rows of up to four, and each row is one RecyclerView item. onBindViewHolder then writes the q_no
 * of each queue in that row into the matching TextView of the holder.
 */
package com.syvovik.queqboard.scb.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue

class Kuy2Adapter : RecyclerView.Adapter<Kuy2Adapter.ViewHolder>() {

    private val queueList = arrayListOf<ArrayList<Queue>>()

    fun updateQueueList(list: List<Queue>) {
        // The rows are rebuilt from scratch. Row i/4 already exists for any i that is not a
        // multiple of four, because a new row starts at each multiple. For example, ten queues
        // give rows of 4, 4 and 2.
        queueList.clear()
        // Group the queues into rows of four
        list.forEachIndexed { i, queue -> if (i % 4 == 0) queueList.add(arrayListOf(queue)) else queueList[i / 4].add(queue) }
    }

    override fun getItemCount() = queueList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_kuy2, parent, false)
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
        val item = arrayOf(item1, item2, item3, item4)
    }
}
