package widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import res.Drawables;

/**
 * A horizontal list of tiles (icon above a name); a tap on a tile reports the tile view and its
 * position to the listener. Without icons every tile shows the label icon.
 */
public class SelectableAdapter extends RecyclerView.Adapter<SelectableAdapter.Holder> {

    public interface Listener {
        void onItemClick(View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(LinearLayout tile, ImageView icon, TextView name) {
            super(tile);
            this.icon = icon;
            this.name = name;
        }
    }

    private final Context context;
    private final ArrayList<String> names;
    private final ArrayList<Integer> icons;
    private final boolean withIcons;
    private Listener listener;

    public SelectableAdapter(Context context, ArrayList<String> names, ArrayList<Integer> icons, boolean withIcons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
        this.withIcons = withIcons;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout tile = new LinearLayout(parent.getContext());
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        tile.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(parent.getContext());
        TextView name = new TextView(parent.getContext());
        tile.addView(icon);
        tile.addView(name);
        return new Holder(tile, icon, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(names.get(position));
        holder.icon.setImageResource(withIcons ? icons.get(position) : Drawables.icon_label_design);
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) listener.onItemClick(view, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
