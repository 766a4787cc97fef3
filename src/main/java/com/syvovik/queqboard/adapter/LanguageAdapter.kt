/*
 * Shows a list of languages and highlights, in green with a check icon, the row whose code equals
 * GlobalVar.getLanguageCode(). Tapping a row passes its code and name to GlobalVar's setters, then
 * runs the no-argument callback given to the constructor. The adapter reads dataLanguage live, so
 * the list can be swapped through that property.
 */
package com.syvovik.queqboard.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.syvovik.queqboard.model.M_ListLanguage
import com.syvovik.queqboard.scb.R
import com.syvovik.queqboard.services.GlobalVar

class LanguageAdapter(private val context: Context, var dataLanguage : List<M_ListLanguage>, private val onClickListener: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return dataLanguage.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).item.text = dataLanguage[position].language_name

        // The divider is hidden only under the last row, e.g. position 2 of 3. It is set visible
        // again otherwise, because a recycled holder may still be GONE from an earlier bind.
        if(position == dataLanguage.size-1){
            holder.viewLine.visibility = View.GONE
        }else{
            holder.viewLine.visibility = View.VISIBLE
        }

        if(GlobalVar.getLanguageCode() == dataLanguage[position].language_code){
            holder.item.setTextColor(context.resources.getColor(R.color.green_qq))
            holder.iconCheck.visibility = View.VISIBLE
            Log.d("sharedPref",dataLanguage[position].language_code)
        }else{
            holder.item.setTextColor(context.resources.getColor(R.color.black))
            holder.iconCheck.visibility = View.GONE
        }

        // Both setters run before the callback, and the listener keeps the position it was bound
        // with.
        holder.lineLang.setOnClickListener {
            GlobalVar.setLanguageCode(dataLanguage[position].language_code)
            GlobalVar.setLanguageName(dataLanguage[position].language_name)
            onClickListener()
        }
    }

}
