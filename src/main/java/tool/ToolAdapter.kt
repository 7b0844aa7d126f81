/*
 * Fills a RecyclerView with a fixed list of five tools, each pairing a name string, an icon and a
 * ToolType. onBindViewHolder sets a holder's icon and name from the entry at its position. Each
 * holder's click handler looks up the entry at the holder's current adapter position and reports
 * that entry's type to the listener passed to the constructor.
 */
package tool

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.rennorel.photoediting.R

/** The editor's bottom tool bar: one item (icon + name) per tool; a tap reports its ToolType. */
class ToolAdapter(private val listener: ToolListener) : RecyclerView.Adapter<ToolAdapter.ViewHolder>() {

    interface ToolListener {
        fun onToolSelected(toolType: ToolType)
    }

    private class ToolModel(val name: Int, val icon: Int, val type: ToolType)

    private val tools = listOf(
        ToolModel(R.string.b, R.drawable.ic_tool_brush, ToolType.BRUSH),
        ToolModel(R.string.f, R.drawable.ic_tool_text, ToolType.TEXT),
        ToolModel(R.string.c, R.drawable.ic_tool_emoji, ToolType.EMOJI),
        ToolModel(R.string.d, R.drawable.ic_tool_sticker, ToolType.STICKER),
        ToolModel(R.string.e, R.drawable.ic_tool_template, ToolType.TEMPLATE)
    )

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.img_tool_icon)
        val name: TextView = itemView.findViewById(R.id.txt_tool_name)

        init {
            // Reads the position when the click happens rather than when the holder is created,
            // because a recycled holder is bound to different positions over time.
            itemView.setOnClickListener { listener.onToolSelected(tools[bindingAdapterPosition].type) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tool, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.icon.setImageResource(tools[position].icon)
        holder.name.setText(tools[position].name)
    }

    override fun getItemCount() = tools.size
}
