/*
 * Shows passed finance queue numbers in a RecyclerView, three to a row. The constructor splits the
 * given list once into row lists of up to three queues. getItemCount works out the row count from
 * the list's current size by rounding up, and never returns less than one. Each bind points the
 * shared mQueueViews field at the holder's three text views, sizes their text from
 * Parameter.fontSize, fills them from the matching row and colours both dividers.
 */
package com.syvovik.queqboard.scb.view.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter

import java.util.LinkedList

/**
 * A null list still yields one row, which onBindViewHolder shows with every slot blank.
 */
class PassedFinanceAdapter(
    var context: Context,
    var callQueueListPassedFinance: LinkedList<Queue>?
) :
    RecyclerView.Adapter<PassedFinanceAdapter.ViewHolder>() {
    private val TAG : String= PassedFinanceAdapter::class.java.simpleName
    /**
     * Row lists indexed by adapter position; each is a copy of one slice, so it is fixed at
     * construction while getItemCount reads the list size anew on every call.
     */
    private val mSupCallQueueList = ArrayList<ArrayList<Queue>>()
    /**
     * Set at the start of every onBindViewHolder and only meaningful during that bind; setTextSize
     * reads it, so it must not be called before a bind has assigned it.
     */
    private lateinit var mQueueViews: Array<TextView>
    /**
     * Queues per row; it matches the three text views in ViewHolder, and a larger value would
     * leave queues with no view to show them.
     */
    private val ITEM_SIZE = 3

    init {
        callQueueListPassedFinance?.run {
            // A list of three or fewer becomes one row through the else branch, and an empty list
            // gives one empty row.
            if (callQueueListPassedFinance!!.size > ITEM_SIZE) {
                // Ceiling of size / ITEM_SIZE; for 7 queues, 7 % 3 = 1, so 7 / 3 + 1 = 3 rows.
                val sizeSubList =
                    if (callQueueListPassedFinance!!.size % ITEM_SIZE == 0) callQueueListPassedFinance!!.size / ITEM_SIZE
                    else (callQueueListPassedFinance!!.size / ITEM_SIZE) + 1
                Log.d(TAG, "SizeSubList : $sizeSubList")
                var start = 0
                var finish = ITEM_SIZE
                // For 7 queues the loop adds [0,3), then [3,6), then [6,7) once finish passes the
                // size, and only the first getItemCount rows are ever bound.
                for (subList in 0..sizeSubList) {
                    if (finish < callQueueListPassedFinance!!.size) {
                        mSupCallQueueList.add(ArrayList(callQueueListPassedFinance!!.subList(start, finish)))
                        start = finish
                        finish += ITEM_SIZE
                    } else {
                        // Takes the remaining tail, which holds between one and ITEM_SIZE queues.
                        mSupCallQueueList.add(ArrayList(callQueueListPassedFinance!!.subList(start, callQueueListPassedFinance!!.size)))
                    }
                }
            } else {
                mSupCallQueueList.add(ArrayList(callQueueListPassedFinance!!.subList(0, callQueueListPassedFinance!!.size)))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.queue_finance_item_passed,
                parent,
                false
            )
        )
    }

    /**
     * Uses the same rounding up as init, so positions line up with mSupCallQueueList; a null list
     * falls through the elvis operator to 1.
     */
    override fun getItemCount(): Int =
        callQueueListPassedFinance?.run {
            return if (callQueueListPassedFinance!!.size > ITEM_SIZE) {
                if (callQueueListPassedFinance!!.size % ITEM_SIZE == 0) callQueueListPassedFinance!!.size / ITEM_SIZE
                else (callQueueListPassedFinance!!.size / ITEM_SIZE) + 1
            } else 1
        } ?: 1

    /**
     * Turns a dp value into pixels with the screen density; 30 at density 2.0 gives 60 px.
     */
    private fun toPixel(value: Int): Float {
        val sca = context.resources.displayMetrics.density
        return value * sca
    }

    /**
     * Maps the font-size code to S = 30, L = 40, XL = 45 dp, and any other value, including a
     * missing code, to 35 dp.
     */
    private fun setTextSize() {
        for (i in mQueueViews.indices) {
            when {
                Parameter.fontSize.contentEquals("S") -> mQueueViews[i].setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(30))
                Parameter.fontSize.contentEquals("L") -> mQueueViews[i].setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(40))
                Parameter.fontSize.contentEquals("XL") -> mQueueViews[i].setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    toPixel(45))
                else -> mQueueViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(35))
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mQueueViews = arrayOf(
            holder.tvOldQueueFinanceItem1,
            holder.tvOldQueueFinanceItem2,
            holder.tvOldQueueFinanceItem3
        )
        // Runs on every bind, so a change to Parameter.fontSize shows up as rows are rebound.
        setTextSize()
        if(callQueueListPassedFinance != null) {
            for (i in mQueueViews.indices) {
                // Slots past the end of the row are blanked, so a recycled holder keeps none of
                // its earlier row's queues.
                mQueueViews[i].text = if (i < mSupCallQueueList[position].size) mSupCallQueueList[position][i].q_no else ""
            }
        } else for (i in mQueueViews.indices) { mQueueViews[i].text = "" }
        // Color.parseColor throws IllegalArgumentException if Parameter.colorRoomTextCallBg2 is
        // not a parsable colour string.
        holder.divider1.setBackgroundColor(Color.parseColor(Parameter.colorRoomTextCallBg2))
        holder.divider2.setBackgroundColor(Color.parseColor(Parameter.colorRoomTextCallBg2))
    }


    /**
     * Looks up the views once per inflated row, so later binds only set text and colours.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOldQueueFinanceItem1: TextView = itemView.findViewById(R.id.tvOldQueueFinanceItem1)
        val tvOldQueueFinanceItem2: TextView = itemView.findViewById(R.id.tvOldQueueFinanceItem2)
        val tvOldQueueFinanceItem3: TextView = itemView.findViewById(R.id.tvOldQueueFinanceItem3)
        val divider1: View = itemView.findViewById(R.id.vDividerFin1)
        val divider2: View = itemView.findViewById(R.id.vDividerFin2)
    }
}
