/*
 * Shows a list of queue calls as pages of eight. The init block cuts the list into copied pages
 * once, getItemCount reports at most three pages, and each bind fills one holder's eight
 * ItemQueueFinance slots. Slot 0 of page 0 is drawn as the calling queue with its own background,
 * while every other slot, filled or empty, gets the normal background and the text colour read
 * from Parameter. Bound slots are remembered in mBoundViews so clearItem can blank them all later.
 */
package com.syvovik.queqboard.scb.view.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.scb.model.Queue
import com.syvovik.queqboard.scb.utility.Parameter
import com.syvovik.queqboard.scb.view.item.ItemQueueFinance

/**
 * Pages are cut from mCallQueueList once, in init; reassigning the list later changes getItemCount
 * and the queues read in onBindViewHolder, but not mSupCallQueueList.
 */
class FinanceAdapter(var context: Context, var mCallQueueList: ArrayList<Queue>?) :RecyclerView.Adapter<FinanceAdapter.ViewHolder>() {
    /**
     * Holds one page: the eight slots found by id in queue_finance_item.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemQueueFinance01: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance01)
        val itemQueueFinance02: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance02)
        val itemQueueFinance03: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance03)
        val itemQueueFinance04: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance04)
        val itemQueueFinance05: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance05)
        val itemQueueFinance06: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance06)
        val itemQueueFinance07: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance07)
        val itemQueueFinance08: ItemQueueFinance = itemView.findViewById(R.id.itemQueueFinance08)
    }

    private val TAG = "FinanceAdapter"
    /**
     * Must equal the eight slots in ViewHolder and mQueueViews, since position * ITEM_SIZE + slot
     * indexes the full list.
     */
    private val ITEM_SIZE = 8 //limit size
    /**
     * One copied list per page, indexed by adapter position.
     */
    private val mSupCallQueueList : ArrayList<ArrayList<Queue>> = ArrayList()
    init {


        // split the queue list into pages of ITEM_SIZE items
        mCallQueueList?.let{ callQueueList ->
            if(callQueueList.size > ITEM_SIZE){
                // start and end mark the bounds of the current page. With 20 items the
                // pages cover 0..8, 8..16 and 16..20.
                var start = 0
                var end = ITEM_SIZE
                // Pages are rounded up: 20 items give 20 / 8 + 1 = 3, and 16 items give 2.
                var sizeSubList = if(callQueueList.size % ITEM_SIZE == 0) callQueueList.size / ITEM_SIZE  else callQueueList.size / ITEM_SIZE + 1
                Log.d(TAG, "SizeSubList : $sizeSubList")

                for (i in 0..sizeSubList) {
                    // With exactly 16 items, end reaches 16 on the second pass, so page 8..16
                    // comes from the else branch.
                    if(end < callQueueList.size ) {
                        // Copied because subList is only a view of mCallQueueList.
                        mSupCallQueueList.add(ArrayList(callQueueList.subList(start, end)))
                        start = end
                        end += ITEM_SIZE
                    }else{
                        mSupCallQueueList.add(ArrayList(callQueueList.subList(start, callQueueList.size)))
                    }
                }

            }else{
                // An empty list still gives one empty page, so onBindViewHolder clears all eight
                // slots.
                mSupCallQueueList.add(ArrayList(callQueueList.subList(0, callQueueList.size)))
            }
        }

    }

    /**
     * Slots of the holder bound last; set anew in each onBindViewHolder.
     */
    private var mQueueViews: Array<ItemQueueFinance>? = null
    /**
     * Every slot bound so far, kept for clearItem; being a set, rebinding a holder adds nothing
     * twice.
     */
    private val mBoundViews = LinkedHashSet<ItemQueueFinance>()


    // A new drawable on each read: one drawable drawn as the background of several views keeps only
    // the bounds and callback of the last one.
    private val mNormalBgDrawable: Drawable? get() = run {
        ContextCompat.getDrawable(context, R.drawable.bg_finance_queue_item)?.apply {
            try {
                val color = Color.parseColor(Parameter.colorRoomTextCallBg2)
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG,"error on getting normal bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Built once and shared; only slot 0 of page 0 uses it. If the colour does not parse, the
     * error is logged and the drawable keeps its own colours.
     */
    private val mCallingBgDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_current_queue_item)?.apply {
            try {
                val color = Color.parseColor(Parameter.colorRoomTextCall2)
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting calling bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Read once: "default" gives white, and an unparseable value is logged and also gives white;
     * later changes to Parameter.colorRoomText2 are not seen.
     */
    private val mColorText: Int by lazy {

        try {
            Color.parseColor(
                    if (Parameter.colorRoomText2 != "default") {
                        Parameter.colorRoomText2

                    } else {
                        "#FFFFFF"

                    }
            )
        } catch (e: Exception) {
            Log.e(TAG, "error on getting color text: ${e.message}")
            Color.WHITE
        }
    }


    /**
     * Blanks every slot ever bound, not only those on screen; the queue lists stay, so the next
     * bind refills from them.
     */
    fun clearItem(){
        mBoundViews.let {
            for (view in it) {
                view.setContent(false, null, mNormalBgDrawable)
            }
        }
    }

    /**
     * Turns dp into pixels: at density 2.0, 55 becomes 110.
     */
    private fun Int.toPixel() = context.resources.displayMetrics.density * this

    /**
     * Styles the last bound slots: a fresh normal background on each slot's first child, the text
     * colour, and a number size of 50, 55, 60 or 65 dp; pixel units keep the system font scale out
     * of the size.
     */
    private fun setTextSize(){
       mQueueViews?.let {
            for (view in it) {
                val child = view.getChildAt(0)
                child.background = mNormalBgDrawable
                view.setTextColor(mColorText)


                // Any value other than S, L and XL gets 55.
                when(Parameter.fontSize) {
                    "S" -> view.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX , 50.toPixel())
                    "L" ->view.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX , 60.toPixel())
                    "XL" -> view.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX , 65.toPixel())
                    else -> view.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX , 55.toPixel())
                }

            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView adds the view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.queue_finance_item, parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {

        mCallQueueList?.let {
           // A null list, or one with at most eight items, gives one page. The count stops at 3: 20
           // items give 3 pages, and so do 30 and 32; the board moves calls past the 24th to its
           // passed list.
           return if(it.size > ITEM_SIZE){
                // 16 items: 16 % 8 == 0 and 2 < 3, so 2 pages; 9 items: 1 + 1 = 2; 17 items: 2 + 1
                // = 3, which fails < 3 and falls to 3.
                if(it.size % ITEM_SIZE == 0 && it.size / ITEM_SIZE < 3) it.size / ITEM_SIZE  else if(it.size / ITEM_SIZE + 1 < 3)(it.size / ITEM_SIZE) + 1 else 3
            }else {
                1
            }
        }?: run{
            return 1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // mQueueViews is replaced on every bind, so setTextSize acts on the holder bound last;
        // clearItem acts on every holder bound so far.
        mQueueViews = arrayOf(
                holder.itemQueueFinance01,
                holder.itemQueueFinance02,
                holder.itemQueueFinance03,
                holder.itemQueueFinance04,
                holder.itemQueueFinance05,
                holder.itemQueueFinance06,
                holder.itemQueueFinance07,
                holder.itemQueueFinance08
        )
        // Records this holder's slots for clearItem.
        mBoundViews.addAll(mQueueViews!!)


        // Must follow the assignment above, since setTextSize reads mQueueViews; setContent then
        // runs on the styled slots.
        setTextSize()

        mQueueViews?.let { views ->
            mCallQueueList?.let { queueList ->
                for (i in views.indices) {
                    // Slots past the end of this page, and pages missing from mSupCallQueueList,
                    // are cleared, so a recycled holder keeps no queue of the page it showed.
                    if(!(mSupCallQueueList.size - 1 < position || i >= mSupCallQueueList[position].size)) {

                        var isCallingQueueItem = false
                         var  resItemBg: Drawable? = null

                        // Only the first slot of the first page is the calling queue; other filled
                        // slots pass a null background.
                        if(i == 0 && position == 0){
                            isCallingQueueItem = true
                            resItemBg = mCallingBgDrawable
                        }

                        // Reads the full list, not the page: page 1, slot 3 takes index 1 * 8 + 3
                        // = 11.
                        views[i].setContent(
                                isCallingQueueItem,
                                queueList[position.times(ITEM_SIZE).plus(i)],
                                resItemBg
                        )
                    } else views[i].setContent(false, null, mNormalBgDrawable)

                }


            }?: kotlin.run {
                // With a null list, every slot is cleared.
                for (view in views) {
                    view.setContent(false, null, mNormalBgDrawable)
                }

            }


        }

    }
}
