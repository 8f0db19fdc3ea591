/*
 * Shows photos as image tiles and opens ImageDetail with a shared-element transition when one is
 * tapped. onCreateViewHolder picks a grid, linear or card tile from the saved layout type and
 * takes over the parent's context. Each bind loads the small image and packs the photo's urls,
 * color, size and author details into the launch intent.
 */
package taldelia.kucingapes.simplewallpaper.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.activity.ImageDetail
import taldelia.kucingapes.simplewallpaper.model.Data

class PhotosAdapter(var context: Context, var data: List<Data>): RecyclerView.Adapter<PhotosAdapter.Holder>() {
    class Holder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        context = parent.context
        /**
         * A value of 0, which is also the default when nothing is saved, gives the grid tile. A
         * value of 1 gives the linear tile, 2 and 3 give the card tile, and any other value
         * throws.
         */
        val sp = context.getSharedPreferences("type_layout", Context.MODE_PRIVATE)
        return when (sp.getInt("type", 0)) {
            0 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_holder_grid, parent, false))

            1 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_holder_linear, parent, false))

            2 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_holder_card, parent, false))

            3 -> Holder(LayoutInflater.from(context).inflate(R.layout.item_holder_card, parent, false))
            else -> throw NullPointerException()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val atPosition = data[position]
        val img: ImageView = holder.itemView.findViewById(R.id.img)
        // Marking the holder non-recyclable keeps RecyclerView from reusing it for another item.
        holder.setIsRecyclable(false)
        Glide.with(context)
            .load(atPosition.urls.small)
            .into(img)
        img.setOnClickListener {
            val intent = Intent(context, ImageDetail::class.java)
            intent.putExtra("url", atPosition.urls.regular)
            intent.putExtra("urlFull", atPosition.urls.full)
            intent.putExtra("urlSmall", atPosition.urls.small)
            intent.putExtra("color", atPosition.color)
            intent.putExtra("namefile", atPosition.id)
            intent.putExtra("imgProfile", atPosition.user.profile_image.medium)
            intent.putExtra("authorFirstName", atPosition.user.first_name)
            intent.putExtra("authorLastName", atPosition.user.last_name)
            // Width and height are sent as Strings under the keys "l" and "p", so the receiver
            // must read them as Strings.
            intent.putExtra("l", atPosition.width.toString())
            intent.putExtra("p", atPosition.height.toString())
            intent.putExtra("ig", atPosition.user.instagram_username)
            intent.putExtra("link", atPosition.links.html)
            // The cast requires the parent's context to be an AppCompatActivity and throws
            // otherwise.
            val activity = context as AppCompatActivity
            // The tapped img is the shared element, named "image". Request code 1 is attached to
            // the result that comes back from ImageDetail.
            val optionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, img, "image")
            activity.startActivityForResult(intent, 1, optionsCompat.toBundle())
        }
    }
}
