/*
 * Lists language names with a flag, check icon and background that mark one selected row. A tap
 * reports the raw language string to LanguageClickListener, then moves the highlight to the tapped
 * row and rebinds the previous and new rows. Flags are looked up in AppConstants.flagIcons by row
 * index, so the list order has to match that array.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConstants
import com.obvenor.contactwallpaper.R

class LanguageAdapter(
    private val mContext: Context,
    private val listLanguage: ArrayList<String>,
    private val itemClickListener: LanguageClickListener,
    private var currentSelected: Int = -1) :
    RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private var hasSelection = false

    interface LanguageClickListener {
        fun onLanguageSelected(languageSelected: String)
    }

    class LanguageViewHolder(val view: View): RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_language_new, parent, false)
        return LanguageViewHolder(view)
    }

    fun setHasSelection(hasSelection: Boolean) {
        this.hasSelection = hasSelection
    }

    override fun getItemCount(): Int {
        return listLanguage.size
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val language = listLanguage[position]
        // The entry equal to the language_default string is displayed with the auto label, but the
        // listener still receives the unchanged string.
        holder.itemView.findViewById<TextView>(R.id.tvLanguageName).text = if (language == mContext.getString(
                R.string.language_default)) mContext.getString(R.string.auto) else language
        // The selected row gets the app color text, the checked icon and the selected background;
        // all others get gray text, the unchecked icon and the unselected background.
        holder.itemView.findViewById<TextView>(R.id.tvLanguageName).setTextColor(
            ContextCompat.getColor(
                mContext,
                if (currentSelected == position) R.color.app_color else R.color.color_gray_99
            )
        )
        holder.itemView.findViewById<ImageView>(R.id.imLanguageCheck).setImageResource(if (currentSelected == position) R.drawable.ic_check_language else R.drawable.ic_none_check_language)
        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutLanguage).setBackgroundResource(if (currentSelected == position) R.drawable.bg_language_selected else R.drawable.bg_language_unselect)
        // If flagIcons has fewer entries than listLanguage, the index exception is caught and
        // printed, and that row's flag image is left unchanged.
        try {
            holder.itemView.findViewById<ImageView>(R.id.imLanguageFlag)
                .setImageResource(AppConstants.flagIcons[position])
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The listener is notified before the highlight moves. For example, tapping row 3 while
        // row 0 is selected rebinds rows 0 and 3.
        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutLanguage).setOnClickListener {
            itemClickListener.onLanguageSelected(listLanguage[position])
            val oldSelected = currentSelected
            currentSelected = position

            notifyItemChanged(oldSelected)
            notifyItemChanged(currentSelected)
        }
    }
}
