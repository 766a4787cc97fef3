/*
 * Shows the numbers of already-passed finance queue calls in a RecyclerView, three per row. The
 * constructor cuts the given list once into copied chunks of up to three calls. getItemCount works
 * out the row count from the list's current size, and onBindViewHolder reads the chunk at each
 * position. Binding first stores the holder's three TextViews in mQueueViews, which setTextSize
 * then resizes from GlobalVar.font_size, so that order must be kept. A null or short list still
 * yields one row.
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
 * callQueueListPassedFinance may be null; it is read in init and read again by getItemCount and
 * onBindViewHolder.
 */
class PassedFinanceAdapter(var context: Context, var callQueueListPassedFinance: LinkedList<M_Call>?) :
    RecyclerView.Adapter<PassedFinanceAdapter.ViewHolder>() {

    /**
     * Holds the TextViews of the holder currently being bound and is shared with setTextSize,
     * which throws if it runs before the first bind assigns this field.
     */
    private lateinit var mQueueViews:Array<TextView>
    private val TAG = "PassedFinanceAdapter"
    /**
     * One chunk of at most ITEM_SIZE calls per row, copied in init, so later changes to the source
     * list do not reach these chunks.
     */
    private val mSupCallQueueList: ArrayList<ArrayList<M_Call>> = ArrayList()
    private val ITEM_SIZE = 3

    init {
        if (callQueueListPassedFinance != null) {
            var fromIndex = 0
            var toIndex = ITEM_SIZE

            if (callQueueListPassedFinance!!.size > ITEM_SIZE) {
                // Ceiling of size / ITEM_SIZE, e.g. 7 entries give 7 / 3 + 1 = 3.
                var sizeSubList = if (callQueueListPassedFinance!!.size % ITEM_SIZE == 0){
                    callQueueListPassedFinance!!.size / ITEM_SIZE
                } else {
                    callQueueListPassedFinance!!.size / ITEM_SIZE + 1
                }
                Log.d(TAG, "SizeSubList : $sizeSubList")
                // The range is inclusive, so the loop runs sizeSubList + 1 times. Tracing 7
                // entries: the first two passes add [0,3) and [3,6); once toIndex reaches 9, the
                // else branch adds the tail [6,7).
                for (i in 0..sizeSubList) {
                    // A toIndex equal to size goes to the else branch, which copies up to the end
                    // anyway, e.g. 6 entries give [0,3) and then [3,6).
                    if (toIndex < callQueueListPassedFinance!!.size) {
                        mSupCallQueueList.add(
                            ArrayList(
                                callQueueListPassedFinance!!.subList(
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
                                callQueueListPassedFinance!!.subList(
                                    fromIndex,
                                    callQueueListPassedFinance!!.size
                                )
                            )
                        )
                    }
                }
            } else {
                // Lists of ITEM_SIZE entries or fewer, including an empty list, become a single
                // chunk.
                mSupCallQueueList.add(
                    ArrayList(
                        callQueueListPassedFinance!!.subList(
                            fromIndex,
                            callQueueListPassedFinance!!.size
                        )
                    )
                )
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once when the holder is created and reused on every bind.
         */
        val tvOldQueueFinanceItem1: TextView = itemView.findViewById(R.id.tvOldQueueFinanceItem1)
        val tvOldQueueFinanceItem2: TextView = itemView.findViewById(R.id.tvOldQueueFinanceItem2)
        val  tvOldQueueFinanceItem3: TextView = itemView.findViewById(R.id.tvOldQueueFinanceItem3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        val contactView: View = inflater.inflate(R.layout.queue_finance_item_passed, parent, false)
        return ViewHolder(contactView)
    }

    /**
     * Mirrors the chunking: the ceiling of size / ITEM_SIZE above ITEM_SIZE entries, otherwise 1,
     * and also 1 for a null list, so one blank row still shows. For example, 7 gives 3, 6 gives 2,
     * and 0 gives 1.
     */
    override fun getItemCount(): Int {
        return if (callQueueListPassedFinance != null){
            if (callQueueListPassedFinance!!.size > ITEM_SIZE){
                if (callQueueListPassedFinance!!.size % ITEM_SIZE == 0){
                    callQueueListPassedFinance!!.size / ITEM_SIZE
                } else {
                    callQueueListPassedFinance!!.size / ITEM_SIZE + 1
                }
            } else {
                1
            }
        } else {
            1
        }
    }

    /**
     * Scales a dp count to pixels by screen density, e.g. 30 at density 2.0 gives 60f. Passing it
     * as COMPLEX_UNIT_PX keeps the size apart from the system font scale.
     */
    private fun Int.toPixel() : Float{
        return this * context.resources.displayMetrics.density
    }

    /**
     * "S", "L" and "XL" map to 30, 40 and 45 dp; any other value falls to the 35 dp default.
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

        // This must run before setTextSize, which iterates this field.
        mQueueViews = arrayOf(
            holder.tvOldQueueFinanceItem1,
            holder.tvOldQueueFinanceItem2,
            holder.tvOldQueueFinanceItem3
        )

        setTextSize()

        if (callQueueListPassedFinance != null) {
            for (i in mQueueViews.indices) {
                // The last chunk may hold fewer than three entries. Slots past its end are
                // blanked.
                if (i < mSupCallQueueList[position].size) {
                    mQueueViews[i].text = mSupCallQueueList[position][i].q_no
                } else {
                    mQueueViews[i].text = ""
                }
            }
        } else {
            // A null list leaves no chunks, so every slot of its single row is cleared without
            // indexing mSupCallQueueList.
            for (i in mQueueViews.indices) {
                mQueueViews[i].text = ""
            }
        }
    }
}
