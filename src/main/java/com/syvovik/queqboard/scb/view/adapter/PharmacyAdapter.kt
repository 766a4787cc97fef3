/*
 * Splits a list of queue calls into pages of 12 and shows each page as one RecyclerView row of 12
 * ItemQueuePharmacy slots. init slices mCallQueueList into mSupCallQueueList once, getItemCount
 * caps the rows at 3, and onBindViewHolder fills each slot from the original list at offset 12 *
 * position + index. Only the first slot of row 0 is marked as calling and gets the calling
 * background. Colors and font size come from Parameter, with fallbacks when a color string fails
 * to parse. Every bound slot is kept in mBoundViews so clearItem can blank all of them later.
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
import com.syvovik.queqboard.scb.view.item.ItemQueuePharmacy

class PharmacyAdapter(var context: Context, var mCallQueueList: ArrayList<Queue>?): RecyclerView.Adapter<PharmacyAdapter.ViewHolder>(){
    private val TAG = "PharmacyAdapter"

    /**
     * Pages of up to ITEM_SIZE queues, built once in init. Replacing mCallQueueList later does not
     * rebuild them, although getItemCount reads the list live.
     */
    private val mSupCallQueueList = ArrayList<ArrayList<Queue>>()

    /**
     * Holds the 12 slots of the row bound most recently.
     */
    private var mQueueViews: Array<ItemQueuePharmacy>? = null
    /**
     * As a set, it skips duplicates when the same holder is bound again. It only grows while
     * holders are bound.
     */
    private val mBoundViews = LinkedHashSet<ItemQueuePharmacy>()

    /**
     * Serves as both the page size and the slot count per row, so it must match the 12 views that
     * ViewHolder looks up.
     */
    private val ITEM_SIZE = 12

    //bg options
    // A new normal drawable on each read: one drawable drawn as the background of several views
    // keeps only the bounds and callback of the last one.
    private val mNormalBgDrawable: Drawable? get() = run {
        var result: Drawable? = ContextCompat.getDrawable(context, R.drawable.bg_normal_queue_item)
        if (result != null){
            try {
                // If the string fails to parse, Color.parseColor throws, and the drawable is
                // returned without a tint.
                val color = Color.parseColor(Parameter.colorRoomTextCallBg)
                result.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }catch (e: Exception){
                Log.e(TAG, "error on getting normal bg drawable: ${e.message}")
            }
        }
        result
    }
    /**
     * This is a single shared instance. It is set only on slot 0 of row 0.
     */
    private val mCallingBgDrawable by lazy {
        var result = ContextCompat.getDrawable(context, R.drawable.bg_current_queue_item)
        if (result != null){
            try {
                val color = Color.parseColor(Parameter.colorRoomTextCall)
                result.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }catch (e: Exception){
                Log.e(TAG, "error on getting calling bg drawable: ${e.message}")
            }
        }
        result
    }
    private val mColorText by lazy{
        try {
            // The value "default" and any unparsable string both fall back to white.
            Color.parseColor(if(Parameter.colorRoomText != "default") Parameter.colorRoomText else "#FFFFFF")
        }catch (e: Exception){
            Log.e(TAG, "error on getting color text: ${e.message}")
            Color.WHITE
        }
    }

    init {
        if(mCallQueueList != null){

            if(mCallQueueList!!.size > ITEM_SIZE){
                // Rounds the division up: 30 queues give 2 + 1 = 3 pages, and 24 give exactly 2.
                val sizeSubList: Int = if(mCallQueueList!!.size % ITEM_SIZE == 0) mCallQueueList!!.size / ITEM_SIZE else (mCallQueueList!!.size / ITEM_SIZE) + 1

                Log.d(TAG,"SizeSubList : ${sizeSubList}")

                var first = 0
                var last = ITEM_SIZE
                // The range is inclusive. Once last is no longer below the size, each remaining
                // pass goes to the else branch and adds the tail from first to the end of the
                // list.
                for (i in 0..sizeSubList){

                    // -- logic on lasted index of list
                    if(last < mCallQueueList!!.size){
                        // Copies the slice into a new ArrayList, so later changes to
                        // mCallQueueList do not show through the sublist. For 30 queues, this
                        // branch cuts [0,12) and [12,24), and the else branch then adds [24,30).
                        mSupCallQueueList.add(ArrayList<Queue>(mCallQueueList!!.subList(first, last)))

                        first = last
                        last += ITEM_SIZE
                    }else{
                        mSupCallQueueList.add(ArrayList<Queue>(mCallQueueList!!.subList(first, mCallQueueList!!.size)))
                    }
                }
            }else{
                // With 12 or fewer queues, including none, there is one page holding the whole
                // list. A null list leaves mSupCallQueueList empty, so every slot is later drawn
                // blank.
                mSupCallQueueList.add(ArrayList<Queue>(mCallQueueList!!.subList(0, mCallQueueList!!.size)))
            }
        }
    }

    /**
     * Looks up the 12 slot views once per inflated row, so binds do not repeat findViewById.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val itemQueuePharmacy01 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy01)
        val itemQueuePharmacy02 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy02)
        val itemQueuePharmacy03 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy03)
        val itemQueuePharmacy04 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy04)
        val itemQueuePharmacy05 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy05)
        val itemQueuePharmacy06 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy06)
        val itemQueuePharmacy07 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy07)
        val itemQueuePharmacy08 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy08)
        val itemQueuePharmacy09 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy09)
        val itemQueuePharmacy10 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy10)
        val itemQueuePharmacy11 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy11)
        val itemQueuePharmacy12 = itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy12)

    }

    /**
     * Resets every slot bound so far to not calling, with no queue and a fresh normal background.
     * The list and the adapter's data stay unchanged.
     */
    fun clearItem(){
        mBoundViews.let {
            it.forEach {
                it.setContent(false, null, mNormalBgDrawable)
            }
        }
    }

    /**
     * Converts dp to pixels: with a density of 2, a value of 50 becomes 100 px.
     */
    private fun toPixel(value: Int): Float {
        return value * context.resources.displayMetrics.density
    }

    /**
     * Runs before each slot's content is set. It resets the background and text color, then sets
     * the number size to S 50, L 60, XL 65, or otherwise 55, in dp converted to pixels.
     */
    private fun setTextSize(){
        mQueueViews?.let {
            it.forEach {

                // Resets child 0 of each slot to the normal background. setContent later receives
                // its own background for the slot.
                it.getChildAt(0).background = mNormalBgDrawable

                it.setTextColor(mColorText)

                if(Parameter.fontSize.equals("S")){
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX,toPixel(50))
                } else if (Parameter.fontSize.equals("L")){
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX,toPixel(60))
                } else if(Parameter.fontSize.equals("XL")){
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX,toPixel(65))
                } else {
                    it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(TypedValue.COMPLEX_UNIT_PX,toPixel(55))
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.queue_pharmacy_item, parent, false))
    }

    /**
     * Row count is the number of pages, capped at 3. For 30 queues, 30 / 12 = 2, plus 1 gives 3
     * rows; for 48 or 50 queues the cap gives 3 (the board moves calls past the 36th to its passed
     * list); for 24 it is 2. A null list, or one with 12 or fewer, still gives 1 row.
     */
    override fun getItemCount(): Int {
        //Set size item
        return if (mCallQueueList != null && mCallQueueList!!.size > ITEM_SIZE) {
            // A size that is an exact multiple with fewer than 3 pages uses the plain quotient.
            // Any other size rounds up, and the result is capped at 3.
            when {
                mCallQueueList!!.size % ITEM_SIZE == 0 && mCallQueueList!!.size / ITEM_SIZE < 3 -> {
                    mCallQueueList!!.size / ITEM_SIZE
                }
                (mCallQueueList!!.size / ITEM_SIZE) + 1 < 3 -> {
                    (mCallQueueList!!.size / ITEM_SIZE) + 1
                }
                else -> {
                    3
                }
            }
        }else{
            1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Reassigned on every bind, so setTextSize acts only on the slots of the most recently
        // bound row; clearItem acts on the slots of every row bound so far.
        mQueueViews = arrayOf(holder.itemQueuePharmacy01,
            holder.itemQueuePharmacy02,
            holder.itemQueuePharmacy03,
            holder.itemQueuePharmacy04,
            holder.itemQueuePharmacy05,
            holder.itemQueuePharmacy06,
            holder.itemQueuePharmacy07,
            holder.itemQueuePharmacy08,
            holder.itemQueuePharmacy09,
            holder.itemQueuePharmacy10,
            holder.itemQueuePharmacy11,
            holder.itemQueuePharmacy12)
        // Records the slots so clearItem can reach rows that are no longer the latest bind.
        mBoundViews.addAll(mQueueViews!!)

        setTextSize()

        mQueueViews?.let {
            mCallQueueList?.let { list ->
                it.forEachIndexed { index, view ->
                    if((mSupCallQueueList.size - 1) >= position && index < mSupCallQueueList.get(position).size ){
                        var isCalling = false
                        var setBg: Drawable? = null

                        // Only the first queue overall counts as the current call.
                        if(index == 0 && position == 0){
                            isCalling = true
                            setBg = mCallingBgDrawable
                        }

                        // Reads from the original list, not from the page. Row 1, slot 3 maps to
                        // list[15], which is the same entry the page holds at index 3.
                        view.setContent(isCalling, list[(ITEM_SIZE*position) + index], setBg)
                    } else view.setContent(false, null, mNormalBgDrawable)
                }
            }?:run{
                it.forEach {
                    it.setContent(false, null, mNormalBgDrawable)
                }
            }

        }
    }

}
