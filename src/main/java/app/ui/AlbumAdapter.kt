/*
 * Shows albums in a RecyclerView as a thumbnail, a name and a photo count, with at most one album
 * highlighted. Taps only forward the album and its position to AlbumClickListener. The adapter
 * does not change the highlight itself, so the caller moves it by calling setSelectedPosition,
 * which rebinds the old and new rows.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvenor.contactwallpaper.R
import com.obvenor.contactwallpaper.model.AlbumPhotoModel

class AlbumAdapter(
    private val context: Context,
    private val listData: ArrayList<AlbumPhotoModel>,
    private val listener: AlbumClickListener
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    /**
     * Index of the highlighted album, where -1 means none. It changes only through
     * setSelectedPosition and is read in onBindViewHolder to style each row.
     */
    private var selectedPosition: Int = -1


    /**
     * Moves the highlight and rebinds just the two affected rows. Positions at or past the end of
     * listData are ignored. For example, going from 2 to 5 rebinds row 2, which loses the
     * indicator, and row 5, which gains it.
     */
    fun setSelectedPosition(position: Int) {
        if (position >= listData.size) {
            return
        }
        val oldPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }

    class AlbumViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Receives the tapped album and its position; tapping does not update selectedPosition here.
     */
    interface AlbumClickListener {
        fun onAlbumClick(album: AlbumPhotoModel, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_album_photo, parent, false)
        return AlbumViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AlbumViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // Every album needs at least one photo: the thumbnail is the first entry.
        Glide.with(context).load(listData[position].listPhoto[0].path).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.itemView.findViewById<ImageView>(R.id.imAlbumThumb))
        // The click lambda captures the position passed to this bind, which is why the
        // RecyclerView lint warning is suppressed on that parameter.
        holder.itemView.findViewById<LinearLayout>(R.id.layoutAlbum).setOnClickListener {
            listener.onAlbumClick(listData[position], position)
        }
        holder.itemView.findViewById<TextView>(R.id.tvAlbumName).text = listData[position].name
        // The count comes from the size of the album's photo list, so an album with 12 photos
        // shows "12" followed by the localized images string.
        holder.itemView.findViewById<TextView>(R.id.tvPhotoCount).text = "${listData[position].listPhoto.size} ${context.getString(R.string.images)}"
        // Until some album has been selected, the row returns before touching the indicator or the
        // background.
        if (selectedPosition < 0) return
        // Only the row whose index equals selectedPosition shows the check image and the highlight
        // background; every other row hides the image and gets the plain background.
        if (selectedPosition == position) {
            holder.itemView.findViewById<ImageView>(R.id.imSelectedAlbum).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutAlbum).setBackgroundColor(Color.parseColor("#333333"))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imSelectedAlbum).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutAlbum).setBackgroundColor(Color.parseColor("#000000"))
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}
