/*
 * Pages a list of called queue entries into a RecyclerView where every page is a fixed grid of
 * twelve ItemQueuePharmacy slots. The constructor copies the list into page-sized sublists once.
 * getItemCount decides how many pages are shown, and onBindViewHolder fills the slots of the bound
 * page by indexing back into the full list. Colors and text size come from GlobalVar settings,
 * parsed lazily into shared drawables and a text color. mQueueViews holds the slots of the last
 * bound page, so clearItem acts only on that page and does nothing before the first bind.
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
import com.syvovik.queqboard.scb.item.ItemQueuePharmacy
import com.syvovik.queqboard.scb.model.M_Call
import com.syvovik.queqboard.scb.service.GlobalVar

class PharmacyAdapter(
    var context: Context,
    var mCallQueueList: ArrayList<M_Call>?
) : RecyclerView.Adapter<PharmacyAdapter.ViewHolder>() {
    private val TAG = "PharmacyAdapter"

    /**
     * Pages built in init; onBindViewHolder reads only their sizes and takes the entries
     * themselves from mCallQueueList.
     */
    private val mSupCallQueueList = ArrayList<ArrayList<M_Call>>()

    /**
     * Number of slots in one page; it must match the twelve views in ViewHolder and the index
     * arithmetic in onBindViewHolder.
     */
    private val ITEM_SIZE = 12

    init {
        // Split the queue into pages of ITEM_SIZE entries
        mCallQueueList?.let { mList ->
            if (mList.size > ITEM_SIZE) {
                // Ceiling of size / ITEM_SIZE; for 30 entries this is 3, and the pages come out as
                // entries 0-11, 12-23 and 24-29.
                val sizeOfLoop =
                    if (mList.size % ITEM_SIZE == 0) (mList.size / ITEM_SIZE) else ((mList.size / ITEM_SIZE) + 1)
                var lastMark = ITEM_SIZE
                var index = 0
                Log.d(TAG, "SizeSubList : $sizeOfLoop")
                // Each pass either takes a full page and moves both bounds forward by ITEM_SIZE,
                // or, once lastMark reaches the end, takes what is left from index.
                for (i in 0..sizeOfLoop) {
                    if (lastMark < mList.size) {
                        mSupCallQueueList.add(ArrayList(mList.subList(index, lastMark)))
                        index = lastMark
                        lastMark += ITEM_SIZE
                    } else {
                        mSupCallQueueList.add(ArrayList(mList.subList(index, mList.size)))
                    }

                }
            } else {
                // A list of up to twelve entries, an empty one included, becomes a single page; a
                // null list adds no pages.
                mSupCallQueueList.add(ArrayList(mList.subList(0, mList.size)))
            }
        }
    }

    /**
     * Holds the twelve slots of one page; the order 01 to 12 is the order in which entries are
     * placed.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemQueuePharmacy01 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy01)
        val itemQueuePharmacy02 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy02)
        val itemQueuePharmacy03 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy03)
        val itemQueuePharmacy04 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy04)
        val itemQueuePharmacy05 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy05)
        val itemQueuePharmacy06 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy06)
        val itemQueuePharmacy07 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy07)
        val itemQueuePharmacy08 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy08)
        val itemQueuePharmacy09 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy09)
        val itemQueuePharmacy10 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy10)
        val itemQueuePharmacy11 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy11)
        val itemQueuePharmacy12 =
            itemView.findViewById<ItemQueuePharmacy>(R.id.itemQueuePharmacy12)
    }

    /**
     * Slots of the most recently bound holder, replaced on every bind.
     */
    private var mQueueViews: Array<ItemQueuePharmacy>? = null

    /**
     * Loaded once and shared by all slots; it is tinted with GlobalVar.color_other_bg and left
     * untinted if that string does not parse as a color.
     */
    private val mNormalBgDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_normal_queue_item)?.also {
            try {
                val color = Color.parseColor(GlobalVar.color_other_bg)
                it.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting normal bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Same as the normal drawable but tinted with GlobalVar.color_current_bg, for the entry being
     * called.
     */
    private val mCallingBgDrawable by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_current_queue_item)?.also {
            try {
                val color = Color.parseColor(GlobalVar.color_current_bg)
                it.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            } catch (e: Exception) {
                Log.e(TAG, "error on getting calling bg drawable: ${e.message}")
            }
        }
    }

    /**
     * Falls back to the color_white resource when GlobalVar.color_text does not parse.
     */
    private val mColorText by lazy {
        try {
            Color.parseColor(GlobalVar.color_text)
        } catch (e: Exception) {
            Log.e(TAG, "error on getting color text: ${e.message}")
            ContextCompat.getColor(context, R.color.color_white)
        }
    }

    fun clearItem() {
        mQueueViews?.forEach { queue ->
            queue.setContent(false, null, mNormalBgDrawable)
        }
    }

    private fun toPixel(value: Int): Float {
        // Converts dp to pixels; for example, 55 at density 2.0 gives 110 px.
        return value * context.resources.displayMetrics.density
    }

    private fun setTextSize() {
        mQueueViews?.forEach {
            // The normal background goes on the slot's first child before any content is set.
            val rootView = it.getChildAt(0)
            rootView.background = mNormalBgDrawable
            it.setTextColor(mColorText)
            // S, L and XL map to 50, 60 and 65 dp; any other value uses 55 dp.
            if (GlobalVar.font_size.contentEquals("S")) {
                it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, toPixel(50)
                )
            } else if (GlobalVar.font_size.contentEquals("L")) {
                it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, toPixel(60)
                )
            } else if (GlobalVar.font_size.contentEquals("XL")) {
                it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, toPixel(65)
                )
            } else {
                it.findViewById<TextView>(R.id.tvQueueNumberLand).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, toPixel(55)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.queue_pharmacy_item_b, parent, false)
        return ViewHolder(view)
    }

    // One page per ITEM_SIZE entries; a partial last page caps the count at three
    override fun getItemCount(): Int {
        // A null list still reports one page, so the bind can reset its slots.
        return mCallQueueList?.let {
            if (it.size > ITEM_SIZE) {
                // Examples: 48 entries give 4 pages, 30 give 3, 50 give 3, and 12 or fewer give 1.
                if (it.size % ITEM_SIZE == 0) {
                    it.size / ITEM_SIZE
                } else if ((it.size / ITEM_SIZE) + 1 < 3) {
                    (it.size / ITEM_SIZE) + 1
                } else {
                    3
                }
            } else {
                1
            }
        } ?: 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mQueueViews = holder.run {
            arrayOf(
                itemQueuePharmacy01,
                itemQueuePharmacy02,
                itemQueuePharmacy03,
                itemQueuePharmacy04,
                itemQueuePharmacy05,
                itemQueuePharmacy06,
                itemQueuePharmacy07,
                itemQueuePharmacy08,
                itemQueuePharmacy09,
                itemQueuePharmacy10,
                itemQueuePharmacy11,
                itemQueuePharmacy12
            )
        }
        // Runs before content is set, so every slot starts from the normal background, text color
        // and size.
        setTextSize()
        mQueueViews?.let { qViews ->
            mCallQueueList?.let { mList ->
                qViews.forEachIndexed { index, queue ->
                    Log.d(TAG, "Size Of Sup Queue : ${mSupCallQueueList[position].size}")
                    // Slots past the size of this page are not given content.
                    if (index < mSupCallQueueList[position].size) {
                        var isCalling = false
                        var background: Drawable? = null
                        // The first entry of the first page is the one being called
                        if (index == 0 && position == 0) {
                            background = mCallingBgDrawable
                            isCalling = true
                        }
                        // The full-list index is the slot plus the page offset, so slot 3 on page
                        // 1 reads mList[15]; slots that are not calling pass a null background.
                        queue.setContent(isCalling, mList[index + (ITEM_SIZE * position)], background)
                    }
                }
            } ?: run {
                // With no list, every slot is reset to no content with the normal background.
                qViews.forEach {
                    it.setContent(false, null, mNormalBgDrawable)
                }
            }
        }
    }
}
