/*
 * Shows a called-queue list in a RecyclerView as up to three swipeable pages of eight slots each.
 * The constructor cuts the list into per-page copies, getItemCount caps how many pages appear, and
 * onBindViewHolder fills each page's eight ItemQueueFinance slots. Before filling them, it styles
 * the slots through setTextSize, using the colours and font size read from GlobalVar. The first
 * entry of the first page is marked as the one being called: it blinks and gets the tinted
 * background. mQueueViews holds the slots of the holder bound last, and clearItem blanks those.
 */
package com.syvovik.queqboard.scb.adapter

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
import com.syvovik.queqboard.scb.item.ItemQueueFinance
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar

class FinanceAdapter(var context: Context, var mCallQueueList: ArrayList<M_Call>?) : RecyclerView.Adapter<FinanceAdapter.ViewHolder>() {

    private val TAG = "FinanceAdapter"
    /**
     * Matches the eight slot views in ViewHolder. Binding fills at most that many slots per page,
     * and finds an entry's place in the full list as slot plus ITEM_SIZE times page.
     */
    private val ITEM_SIZE = 8
    /**
     * Filled in init. A null list leaves it empty, while an empty list gives one empty page.
     * Binding reads it only when the list is non-null.
     */
    private val mSupCallQueueList = java.util.ArrayList<ArrayList<M_Call>>()
    /**
     * Slots of the holder bound most recently, replaced on every bind. It is null until the first
     * bind, so clearItem does nothing before then.
     */
    private var mQueueViews: Array<ItemQueueFinance>? = null

    init {
        // Split the queue list into pages of ITEM_SIZE entries
        mCallQueueList?.let {
            if (it.size > ITEM_SIZE){
                // Ceiling division: 20 entries give 20 / 8 + 1 = 3.
                val sizeSubList = if (it.size % ITEM_SIZE==0) it.size / ITEM_SIZE else it.size / ITEM_SIZE + 1
                Log.d(TAG,"SizeSubList : $sizeSubList")
                var fromIndex = 0
                var toIndex = ITEM_SIZE
                // Each page is copied out of the list and starts where the previous one ended. The
                // else branch takes the remainder, from fromIndex to the end.
                for (index in 0..sizeSubList) {
                    if (toIndex<it.size){
                        mSupCallQueueList.add(ArrayList(it.subList(fromIndex, toIndex)))
                        fromIndex = toIndex
                        toIndex += ITEM_SIZE
                    } else {
                        mSupCallQueueList.add(ArrayList(it.subList(fromIndex, it.size)))
                    }
                }
            }else {
                // A list of up to eight entries, including an empty one, becomes a single page.
                mSupCallQueueList.add(ArrayList(it.subList(0, it.size)))
            }
        }
    }

    /**
     * Lazy, so the drawable is loaded once on first use and then shared by every blank or reset
     * slot.
     */
    private val mNormalBgDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_finance_queue_item)
    }

    /**
     * Tinted with GlobalVar.color_current_bg over its own shape (SRC_ATOP). If parsing the colour
     * throws, the untinted drawable is kept. The colour is read only once, on first use.
     */
    private val mCallingBgDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_current_queue_item)?.apply {
            try {
                val color = Color.parseColor(GlobalVar.color_current_bg)
                colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting calling bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Falls back to the color_white resource when parsing GlobalVar.color_text throws. Like the
     * drawables, it is read once per adapter.
     */
    private val mColorText: Int by lazy {
        try {
            Color.parseColor(GlobalVar.color_text)
        }catch (ex :Exception){
            Log.e(TAG, "error on getting color text: ${ex.message}")
            ContextCompat.getColor(context, R.color.color_white)
        }
    }

    /**
     * Blanks only the slots of the holder bound last, leaving views of other bound pages as they
     * are.
     */
    fun clearItem(){
        mQueueViews?.forEach {
            it.setContent(
                shouldBlink = false,
                queue = null,
                bgDrawable = mNormalBgDrawable
            )
        }
    }

    /**
     * Converts dp to pixels by screen density: 55 dp at density 2.0 gives 110 px.
     */
    private fun toPixel(dp: Int): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Besides the font size, it resets each slot's first child to the normal background and
     * applies the text colour, so binding starts from a plain slot. Sizes are S 50 dp, L 60, XL
     * 65, and 55 for any other value.
     */
    private fun setTextSize(){
        mQueueViews?.forEach { itemQueueFinance ->
            itemQueueFinance.getChildAt(0).apply {
                background = mNormalBgDrawable
            }
            itemQueueFinance.setTextColor(mColorText)
            if (GlobalVar.font_size.contentEquals("S")) {
                itemQueueFinance.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(50))
            } else if (GlobalVar.font_size.contentEquals("L")) {
                itemQueueFinance.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(60))
            } else if (GlobalVar.font_size.contentEquals("XL")) {
                itemQueueFinance.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(65))
            } else {
                itemQueueFinance.findViewById<TextView>(R.id.tvQueueNumberFin).setTextSize(TypedValue.COMPLEX_UNIT_PX, toPixel(55))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.queue_finance_item_b, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mCallQueueList?.let {
            // Example: 20 entries give 3 pages, 30 or 32 would give 4 but are held to 3, and 1 to 8
            // entries, an empty list or a null list give 1.
            if (it.size>ITEM_SIZE) if (it.size % ITEM_SIZE == 0 && it.size / ITEM_SIZE < 3) it.size / ITEM_SIZE else if (it.size / ITEM_SIZE + 1 < 3) it.size / ITEM_SIZE + 1 else 3 else 1
        } ?: run {
            1
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rebuilt on every bind so that setTextSize and clearItem reach this holder's slots.
        mQueueViews = arrayOf(
            holder.itemQueueFinance01, holder.itemQueueFinance02, holder.itemQueueFinance03, holder.itemQueueFinance04,
            holder.itemQueueFinance05, holder.itemQueueFinance06, holder.itemQueueFinance07, holder.itemQueueFinance08
        )
        setTextSize()
        // Slot i on page p shows entry i + 8p, so slot 2 on page 1 shows entry 10. Only slot 0 of
        // page 0 blinks with the calling background; other filled slots pass a null background.
        mQueueViews?.let { views ->
            mCallQueueList?.let { queue ->
                for (i in views.indices){
                    if (i < mSupCallQueueList[position].size){
                        var isCalling = false
                        var drawable: Drawable? = null
                        if (i == 0 && position == 0){
                            isCalling = true
                            drawable = mCallingBgDrawable
                        }
                        views[i].setContent(
                            shouldBlink = isCalling,
                            queue = queue[i + (ITEM_SIZE * position)],
                            bgDrawable = drawable
                        )
                    } else {
                        // A short page blanks the slots past its end.
                        views[i].setContent(
                            shouldBlink = false,
                            queue = null,
                            bgDrawable = mNormalBgDrawable
                        )
                    }
                }
            } ?: run {
                // With no list at all, every slot is blanked, and mSupCallQueueList, empty in that
                // case, is never indexed.
                views.forEach {
                    it.setContent(
                        shouldBlink = false,
                        queue = null,
                        bgDrawable = mNormalBgDrawable
                    )
                }
            }
        }
    }

    /**
     * Looks up the eight slot views in queue_finance_item_b once per holder. Because the fields
     * are non-null, a missing id fails as soon as the holder is created.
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
}
