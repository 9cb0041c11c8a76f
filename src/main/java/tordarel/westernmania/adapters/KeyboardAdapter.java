/*
 * Binds a list of Key models into item_key cells. updateData swaps the whole list and rebinds
 * every visible cell. The package-private KeyViewHolder is also the holder of KeyTypeAdapter, so
 * both adapters depend on the key_text and key_icon views of that layout.
 */
package tordarel.westernmania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tordarel.westernmania.Models.Key;
import tordarel.westernmania.R;
import tordarel.westernmania.callbacks.IKeyBoardItemClickListener;

/**
 * The keys of the on-screen keyboard: a key with an icon shows the icon, any other its text. A
 * click hands the key's name to the listener.
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.KeyViewHolder> {

    private final LayoutInflater mInflater;
    private final IKeyBoardItemClickListener mListener;
    private ArrayList<Key> mKeys;

    public KeyboardAdapter(Context context, ArrayList<Key> keys, IKeyBoardItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mKeys = keys;
        mListener = listener;
    }

    /**
     * The list reference replaces the old one without a copy. notifyDataSetChanged rebinds every
     * visible cell, and no per-item change animations run.
     */
    public void updateData(ArrayList<Key> keys) {
        mKeys = keys;
        notifyDataSetChanged();
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(mInflater.inflate(R.layout.item_key, parent, false));
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        Key key = mKeys.get(position);
        // Each branch sets the visibility of both views, because a recycled holder keeps its last
        // state. For example, a holder that showed an icon key and is then bound to a letter key
        // would otherwise keep its text hidden.
        if (key.isIcon()) {
            holder.text.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(key.getResourceID());
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(key.getKey());
        }
        // The lambda captures this Key rather than the position. A click therefore reports the key
        // most recently bound to this holder, and an icon key reports its key name as well.
        holder.itemView.setOnClickListener(view -> mListener.onKeyClick(key.getKey()));
    }

    @Override
    public int getItemCount() {
        return mKeys.size();
    }

    /**
     * Each cell looks up its text and icon views once, when it is inflated. After that, binding
     * only changes their content and visibility.
     */
    static class KeyViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView icon;

        KeyViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.key_text);
            icon = itemView.findViewById(R.id.key_icon);
        }
    }
}
