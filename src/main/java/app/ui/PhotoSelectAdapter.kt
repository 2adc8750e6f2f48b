/*
 * Shows a grid of photo thumbnails from listData, each with an optional count badge, and reports
 * taps to the listener with the tapped model and its position. Each bind loads the thumbnail, sets
 * the badge and installs a fresh click listener, so recycled views pick up the current item's
 * state.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.SelectPhotoModel
import com.obvenor.contactwallpaper.viewcustom.SquareLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy

class PhotoSelectAdapter(
    private val context: Context,
    private var listData: ArrayList<SelectPhotoModel>,
    private val listener: PhotoSelectListener
) :
    RecyclerView.Adapter<PhotoSelectAdapter.PhotoSelectViewHolder>() {

    interface  PhotoSelectListener {
        fun onPhotoSelected(photo: SelectPhotoModel, position: Int)
    }

    class PhotoSelectViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoSelectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        return PhotoSelectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: PhotoSelectViewHolder, position: Int) {
        if (position == -1)
            return
        // The thumbnail is decoded as a bitmap and centre-cropped; DiskCacheStrategy.ALL caches
        // both the source data and the transformed result.
        Glide.with(context).asBitmap().load(listData[position].path).centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.itemView.findViewById<ImageView>(R.id.imThumbnail))

        // A count above zero shows the number on a badge; zero or less hides both views with GONE,
        // so they take no space.
        if (listData[position].count > 0) {
            holder.itemView.findViewById<TextView>(R.id.tvCount).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.imCountBadge).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvCount).text = listData[position].count.toString()
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvCount).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imCountBadge).visibility = View.GONE
        }

        holder.itemView.findViewById<SquareLayout>(R.id.layoutPhoto).setOnClickListener {
            onItemClick(position, it)
        }
    }

    /**
     * Reads the model at the position captured at bind time, using listData as it stands when the
     * click happens.
     */
    private fun onItemClick(position: Int, view: View) {
        val photo = listData[position]
        listener.onPhotoSelected(photo, position)
    }
}
