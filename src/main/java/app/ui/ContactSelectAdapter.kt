/*
 * Lists contacts with the photo chosen for each and tracks one selected row. allPhotoForContact is
 * read by the same index as allContact, so it needs at least as many entries; an entry equal to ""
 * means no photo is chosen for that contact. Tapping a row moves the selection through
 * updateSelection, which redraws only the old and new rows. Tapping the remove icon clears that
 * contact's photo, selects the row and then tells the callback.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.contactphoto.hide
import app.contactphoto.hideIf
import app.contactphoto.show
import app.contactphoto.toPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.ContactData
class ContactSelectAdapter(
    private val mContext: Context,
    private val allContact: ArrayList<ContactData>,
    val allPhotoForContact: ArrayList<String>,
    private val callBack: ContactSelectCallback
) :
    RecyclerView.Adapter<ContactSelectAdapter.ContactSelectViewHolder>() {

    class ContactSelectViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactSelectViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_photo_contact, parent, false)
        return ContactSelectViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ContactSelectViewHolder, position: Int) {
        val itemView = holder.itemView
        val contact = allContact[position]
        itemView.findViewById<TextView>(R.id.tvName).text = contact.name

        // Rows without a photo hide the remove icon, so only rows that have a photo can be
        // cleared.
        if (allPhotoForContact[position] != "") {
            itemView.findViewById<ImageView>(R.id.imRemoveSelected).show()
            itemView.findViewById<ImageView>(R.id.imRemoveSelected).setOnClickListener {
                onRemoveClick(position, it)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.imRemoveSelected).hide()
        }

        // Glide shows the placeholder avatar while loading and also when the load fails.
        Glide.with(mContext)
            .load(allPhotoForContact[position])
            .placeholder(R.drawable.ic_place_holder_avt)
            .error(R.drawable.ic_place_holder_avt)
            .transform(
                CenterCrop(),
                RoundedCorners(8.toPx())
            ).into(itemView.findViewById<ImageView>(R.id.imPhoto))
        // Every bind sets the check icon, text colour and font from selectedPosition, so a
        // recycled row never keeps the look of the row bound before it.
        itemView.findViewById<ImageView>(R.id.imContactSelect).hideIf(position != selectedPosition)
        itemView.findViewById<TextView>(R.id.tvName).setTextColor(
            ContextCompat.getColor(
                mContext,
                if (position == selectedPosition) R.color.white else R.color.color_gray_80
            )
        )
        itemView.findViewById<TextView>(R.id.tvName).typeface = ResourcesCompat.getFont(
            mContext,
            if (position == selectedPosition) R.font.roboto_bold else R.font.roboto
        )
        itemView.findViewById<FrameLayout>(R.id.frameContact).setOnClickListener {
            onItemClick(position, it)
        }
    }

    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    var selectedPosition = 0

    /**
     * If the new position equals the old one, both calls redraw the same row. Exceptions thrown
     * while notifying are printed and not passed on.
     */
    fun updateSelection(position: Int) {
        val oldPosition = selectedPosition
        selectedPosition = position
        try {
            notifyItemChanged(oldPosition)
            notifyItemChanged(selectedPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onRemoveClick(position: Int, view: View) {
        // The entry is cleared before the row is redrawn and before the callback runs, so both see
        // the contact without a photo.
        allPhotoForContact[position] = ""
        updateSelection(position)
        callBack.onPhotoRemoved()
    }

    private fun onItemClick(position: Int, view: View) {
        updateSelection(position)
    }

    override fun getItemCount(): Int {
        return allContact.size
    }

    interface ContactSelectCallback {
        fun onPhotoRemoved()
    }
}
