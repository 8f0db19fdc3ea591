/*
 * Lists libraries in a RecyclerView, one row per entry, showing the title and user name. Tapping a
 * row's container passes that entry's url and the parent's context to Utils.setIntentUrl.
 */
package taldelia.kucingapes.simplewallpaper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.model.Libraries
import taldelia.kucingapes.simplewallpaper.`object`.Utils

class LibrariesAdapter(var context: Context, var list: List<Libraries>) :
    RecyclerView.Adapter<LibrariesAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The constructor context is replaced by the parent's, and the click listener later passes
        // that context on.
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_library, parent, false)

        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val atPosition = list[position]

        val title: TextView = holder.itemView.findViewById(R.id.title_library)
        val userName: TextView = holder.itemView.findViewById(R.id.user_library)
        val layoutList: LinearLayout = holder.itemView.findViewById(R.id.container_lib)

        title.text = atPosition.title
        userName.text = atPosition.userName

        // The listener is set on container_lib rather than on itemView, so only taps inside that
        // layout trigger it.
        layoutList.setOnClickListener {
            Utils.setIntentUrl(context, atPosition.url)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
