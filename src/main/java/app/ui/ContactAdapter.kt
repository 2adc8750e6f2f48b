/*
 * Lists contacts with their name, first number, avatar and an optional first-letter header, and
 * lets the user toggle contacts into a shared selection list up to a limit read from config. The
 * caller supplies the contacts, the selection list and the header positions, and the adapter
 * stores those references directly. Each tap changes the selection list in place, rebinds that row
 * and then notifies ContactSelectListener, so the caller reads the current selection from its own
 * list.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contactphoto.createInitialsAvatar
import app.contactphoto.hideIf
import app.contactphoto.config
import app.contactphoto.showToast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.ContactData

class ContactAdapter: RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private val contacts: ArrayList<ContactData>
    /**
     * Same list object the caller passed in; the click handler adds and removes entries in it, so
     * the caller sees every change.
     */
    private val selectedContacts: ArrayList<ContactData>
    /**
     * Row positions that should show the first-letter header; this adapter only reads them.
     */
    private val showTitlePositions: ArrayList<Int>
    private val context: Context
    private val listener: ContactSelectListener

    interface ContactSelectListener {
        fun onContactSelected(pos: Int, contactData: ContactData)
    }

    constructor(
        mContext: Context,
        allContactModels: ArrayList<ContactData>,
        allSelectedContactModel: ArrayList<ContactData>,
        listShowTitle: ArrayList<Int>,
        listener: ContactSelectListener
    ) : super() {
        this.context = mContext
        this.contacts = allContactModels
        this.selectedContacts = allSelectedContactModel
        this.showTitlePositions = listShowTitle
        this.listener = listener
    }

    class ContactViewHolder(val view: View): RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false)
        return ContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val contact = contacts[position]
        holder.itemView.findViewById<TextView>(R.id.tvContactName).text = contact.name
        if (contact.name.isNotEmpty()) {
            // Only the first entry of the contact's number list is displayed.
            holder.itemView.findViewById<TextView>(R.id.tvContactNumber).setText(contact.number[0])
        }

        // The header letter is visible only at positions listed in showTitlePositions and hidden
        // on every other row.
        holder.itemView.findViewById<TextView>(R.id.tvFirst).hideIf(
            !showTitlePositions.contains(position)
        )
        // The header is the first character of the name, or empty text when the name is empty.
        holder.itemView.findViewById<TextView>(R.id.tvFirst).text = contact.name.take(1)

        // Membership uses ContactData equality, and it drives both the check icon and the row
        // background.
        val isSelected = selectedContacts.contains(contact)
        holder.itemView.findViewById<ImageView>(R.id.imSelectedContact).hideIf(
            !isSelected
        )
        holder.itemView.findViewById<LinearLayout>(R.id.layoutContact)
            .setBackgroundResource(if (isSelected) R.drawable.bg_contact_selected else R.drawable.bg_done_language_none)

        // An initials bitmap is built from the name on every bind and serves as the Glide
        // placeholder while the photo loads.
        val avatar = BitmapDrawable(context.resources, context.createInitialsAvatar(contact.name))
        val glideOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(
            avatar
        ).centerCrop()

        // The circle crop is applied after the shared options, so the photo and the placeholder
        // options end up in one circular request.
        Glide.with(context).load(contact.photoUri).apply(glideOptions).apply(RequestOptions.circleCropTransform())
            .into(holder.itemView.findViewById<ImageView>(R.id.imContactAvatar))
        // Toggles membership with a cap. For example, with a limit of 5 and 5 already selected,
        // tapping an unselected contact only shows the max_contact_select toast and leaves the
        // list unchanged.
        holder.itemView.findViewById<LinearLayout>(R.id.layoutContact).setOnClickListener {
            if (selectedContacts.contains(contact)) {
                selectedContacts.remove(contact)
            } else if (selectedContacts.size < context.config.getMaxContactCanSelect()) {
                selectedContacts.add(contact)
            } else {
                val msg = context.getString(R.string.max_contact_select, context.config.getMaxContactCanSelect().toString())
                context.showToast(msg)
            }

            // The row is rebound and the listener is called on every tap, including when the limit
            // refused the add.
            notifyItemChanged(position)
            listener.onContactSelected(position, contact)
        }

    }

}
