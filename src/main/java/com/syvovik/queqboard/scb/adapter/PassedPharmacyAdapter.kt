/*
 * Shows the numbers of already-passed pharmacy queue calls in a RecyclerView, four per row. In
 * init, the given list is split into copied chunks of up to four calls. getItemCount later derives
 * the number of rows from the list's live size, and onBindViewHolder fills a row's four slots from
 * the chunk at its position. Each bind assigns the holder's views to mQueueViews before
 * setTextSize reads them, so that order matters. A null list or one of four or fewer entries still
 * shows a single row.
 */
package com.syvovik.queqboard.scb.adapter

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar
import java.util.ArrayList
import java.util.LinkedList

/**
 * callQueueListPassedPharmacy is nullable; init, getItemCount and onBindViewHolder each check it
 * before use.
 */
class PassedPharmacyAdapter(var context: Context, var callQueueListPassedPharmacy: LinkedList<M_Call>?) :
    RecyclerView.Adapter<PassedPharmacyAdapter.ViewHolder>() {

    /**
     * Reassigned on every bind to the current holder's four TextViews. setTextSize depends on it
     * and fails if called before the first assignment.
     */
    private lateinit var mQueueViews:Array<TextView>
    private val TAG = "PassedPharmacyAdapter"

    /**
     * Row data: chunks of at most ITEM_SIZE calls, copied from the list in init, so they keep
     * their contents if the list changes afterwards.
     */
    private val mSupCallQueueList: ArrayList<ArrayList<M_Call>> = ArrayList()
    private val ITEM_SIZE = 4

    init {
        if (callQueueListPassedPharmacy != null) {
            var fromIndex = 0
            var toIndex = ITEM_SIZE

            if (callQueueListPassedPharmacy!!.size > ITEM_SIZE) {
                // Rounds size / ITEM_SIZE up, e.g. 10 entries give 10 / 4 + 1 = 3.
                var sizeSubList = if (callQueueListPassedPharmacy!!.size % ITEM_SIZE == 0){
                    callQueueListPassedPharmacy!!.size / ITEM_SIZE
                } else {
                    callQueueListPassedPharmacy!!.size / ITEM_SIZE + 1
                }
                Log.d(TAG, "SizeSubList : $sizeSubList")
                // Inclusive range, so there are sizeSubList + 1 passes. With 10 entries, the
                // passes add [0,4) and [4,8); then toIndex 12 is past the end and the else branch
                // adds [8,10).
                for (i in 0..sizeSubList) {
                    // When toIndex equals size, the else branch takes the same range to the end,
                    // e.g. 8 entries give [0,4) and then [4,8).
                    if (toIndex < callQueueListPassedPharmacy!!.size) {
                        mSupCallQueueList.add(
                            ArrayList(
                                callQueueListPassedPharmacy!!.subList(
                                    fromIndex,
                                    toIndex
                                )
                            )
                        )
                        fromIndex = toIndex
                        toIndex += ITEM_SIZE
                    } else {
                        mSupCallQueueList.add(
                            ArrayList(
                                callQueueListPassedPharmacy!!.subList(
                                    fromIndex,
                                    callQueueListPassedPharmacy!!.size
                                )
                            )
                        )
                    }
                }
            } else {
                // With ITEM_SIZE or fewer entries (zero included), the whole list is one chunk.
                mSupCallQueueList.add(
                    ArrayList(
                        callQueueListPassedPharmacy!!.subList(
                            fromIndex,
                            callQueueListPassedPharmacy!!.size
                        )
                    )
                )
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once per holder; rebinding reuses these references.
         */
        val tvOldQueuePharmacyItem1: TextView = itemView.findViewById(R.id.tvOldQueuePharmacyItem1)
        val tvOldQueuePharmacyItem2: TextView = itemView.findViewById(R.id.tvOldQueuePharmacyItem2)
        val  tvOldQueuePharmacyItem3: TextView = itemView.findViewById(R.id.tvOldQueuePharmacyItem3)
        val tvOldQueuePharmacyItem4: TextView = itemView.findViewById(R.id.tvOldQueuePharmacyItem4)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Not attached to parent here, since RecyclerView adds the row itself; parent is passed
        // for layout params.
        val contactView: View = inflater.inflate(R.layout.queue_pharmacy_item_passed, parent, false)
        return ViewHolder(contactView)
    }

    /**
     * Same count as the chunking: the ceiling of size / ITEM_SIZE when there are more than
     * ITEM_SIZE entries, else 1. A null list also counts as 1, so one empty row is drawn. For
     * example, 10 gives 3, 8 gives 2, and 3 gives 1.
     */
    override fun getItemCount(): Int {
        return if (callQueueListPassedPharmacy != null){
            if (callQueueListPassedPharmacy!!.size > ITEM_SIZE){
                if (callQueueListPassedPharmacy!!.size % ITEM_SIZE == 0){
                    callQueueListPassedPharmacy!!.size / ITEM_SIZE
                } else {
                    callQueueListPassedPharmacy!!.size / ITEM_SIZE + 1
                }
            } else {
                1
            }
        } else {
            1
        }
    }

    /**
     * Converts a dp value to pixels using display density, e.g. 35 at density 1.5 gives 52.5f.
     * Because it is applied as COMPLEX_UNIT_PX, the result ignores the user's font scale.
     */
    private fun Int.toPixel() : Float{
        return this * context.resources.displayMetrics.density
    }

    /**
     * Sizes are 30, 40 and 45 dp for "S", "L" and "XL". Every other font_size value, unknown ones
     * included, gets 35 dp.
     */
    private fun setTextSize(){
        for (view in mQueueViews) {
            when {
                GlobalVar.font_size.contentEquals("S") -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30.toPixel())
                }
                GlobalVar.font_size.contentEquals("L") -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.toPixel())
                }
                GlobalVar.font_size.contentEquals("XL") -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 45.toPixel())
                }
                else -> {
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.toPixel())
                }
            }
        }
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Assigned before setTextSize, which loops over these views.
        mQueueViews = arrayOf(
            holder.tvOldQueuePharmacyItem1,
            holder.tvOldQueuePharmacyItem2,
            holder.tvOldQueuePharmacyItem3,
            holder.tvOldQueuePharmacyItem4
        )

        setTextSize()

        if (callQueueListPassedPharmacy != null) {
            for (i in mQueueViews.indices) {
                // The last chunk may hold fewer than four entries. Slots past its end are
                // blanked.
                if (i < mSupCallQueueList[position].size) {
                    mQueueViews[i].text = mSupCallQueueList[position][i].q_no
                } else {
                    mQueueViews[i].text = ""
                }
            }
        } else {
            // With a null list there are no chunks to index, so all four slots of the one row are
            // emptied instead.
            for (i in mQueueViews.indices) {
                mQueueViews[i].text = ""
            }
        }
    }
}
