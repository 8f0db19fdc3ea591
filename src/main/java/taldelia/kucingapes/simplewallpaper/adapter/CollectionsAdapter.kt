/*
 * Shows collections in a RecyclerView and opens SectionActivity for the tapped one.
 * onCreateViewHolder reads the saved layout type to pick a list or card row, and replaces the
 * context with the parent's. onBindViewHolder then uses that context for Glide and for the click
 * intent. Binding fills the cover, title, photo count, collector name and Instagram handle.
 */
package taldelia.kucingapes.simplewallpaper.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.activity.SectionActivity
import taldelia.kucingapes.simplewallpaper.model.Collection

class CollectionsAdapter(var context: Context, var collections: List<Collection>) : RecyclerView.Adapter<CollectionsAdapter.Holder>(){
    /**
     * The Holder keeps no view references, so every bind looks up all five views again with
     * findViewById.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        /**
         * After this line, Glide calls and startActivity use the RecyclerView's context rather
         * than the constructor's.
         */
        context = parent.context
        val sp: SharedPreferences = context.getSharedPreferences("type_layout", Context.MODE_PRIVATE)
        /**
         * The type is read each time a holder is created, with 0 as the default when nothing is
         * saved. Values 0 and 1 both give the list row, 2 and 3 give the card row, and any other
         * stored value throws.
         */
        return when (sp.getInt("type", 0)) {
            0 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_list_collection, parent, false))

            1 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_list_collection, parent, false))

            2 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_list_collection_card, parent, false))

            3 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_list_collection_card, parent, false))
            else -> throw NullPointerException()
        }
    }

    override fun getItemCount(): Int {
        return collections.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val atPosition = collections[position]

        val img: ImageView = holder.itemView.findViewById(R.id.cover_img)
        val title: TextView = holder.itemView.findViewById(R.id.title_collection)
        val sum: TextView = holder.itemView.findViewById(R.id.sum_collection)
        val titleUser: TextView = holder.itemView.findViewById(R.id.title_user)
        val ig: TextView = holder.itemView.findViewById(R.id.ig_user)

        Glide.with(context)
            .load(atPosition.cover_photo.urls.small)
            .into(img)
        title.text = atPosition.title
        // For a total_photos of 12 the label reads "12 Photos".
        sum.text = atPosition.total_photos.toString() + " Photos"
        titleUser.text = "Collected by " + atPosition.user.name
        ig.text = "@" + atPosition.user.instagram_username
        // Concatenating a null username yields the text "@null", which is the case this check
        // hides. A recycled view is shown again when bound to a collection that has a username.
        if (ig.text == "@null") {
            ig.visibility = View.GONE
        } else ig.visibility = View.VISIBLE
        // The listener captures this bind's collection, so rebinding a recycled view replaces it
        // with the new item's listener.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, SectionActivity::class.java)
            intent.putExtra("photos_collection", true)
            intent.putExtra("id_collection", atPosition.id.toString())
            intent.putExtra("title_collection", atPosition.title)

            context.startActivity(intent)
        }
    }
}
