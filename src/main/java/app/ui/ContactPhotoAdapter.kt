/*
 * Shows rows that pair a photo with a contact by index: row i takes its image from allPhoto[i] and
 * its name and first number from allContact[i]. The row count comes from allPhoto alone, so
 * allContact must hold at least as many entries or binding a row throws. Clicks on the contact
 * area and on the image go through private helpers that look up the item at the bound position and
 * hand it to the listener.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contactphoto.toPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.ContactData
import com.obvenor.contactwallpaper.model.PhotoModel
class ContactPhotoAdapter(
    private val mContext: Context,
    private val allPhoto: ArrayList<PhotoModel>,
    private val allContact: ArrayList<ContactData>,
    private val listener: ContactPhotoListener
) :
    RecyclerView.Adapter<ContactPhotoAdapter.ContactPhotoViewHolder>() {

    /**
     * Receives row clicks; each call carries the row position and the list item found at that
     * position.
     */
    interface  ContactPhotoListener {
        fun onPhotoClicked(position: Int, photo: PhotoModel)

        fun onContactClicked(position: Int, contactData: ContactData)
    }

    class ContactPhotoViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactPhotoViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_match_image_contact, parent, false)
        return ContactPhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContactPhotoViewHolder, position: Int) {
        // The photo is centre-cropped before its corners are rounded; RoundedCorners takes a
        // radius in pixels, here the result of 40.toPx().
        Glide.with(mContext).load(allPhoto[position].bitmap).transform(
            CenterCrop(),
            RoundedCorners(40.toPx())
        ).into(holder.itemView.findViewById<ImageView>(R.id.imPhoto))

        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tvName).text = allContact[position].name
        // Only the first number is shown; an empty number list clears the text a recycled row held.
        if (allContact[position].number.isNotEmpty())
            itemView.findViewById<TextView>(R.id.tvNumber).text = allContact[position].number[0]
        else
            itemView.findViewById<TextView>(R.id.tvNumber).text = ""

        // Listeners are set again on every bind, replacing those left by the row's previous
        // content, and capture the position as it was at bind time.
        itemView.findViewById<LinearLayout>(R.id.layoutContact).setOnClickListener {
            onContactClick(position, it)
        }

        itemView.findViewById<ImageView>(R.id.imPhoto).setOnClickListener {
            onPhotoClick(position, it)
        }
    }

    private fun onContactClick(position: Int, view: View) {
        val data = allContact[position]
        listener.onContactClicked(position, data)
    }

    private fun onPhotoClick(position: Int, view: View) {
        val data = allPhoto[position]
        listener.onPhotoClicked(position, data)
    }

    override fun getItemCount(): Int {
        return allPhoto.size
    }
}
