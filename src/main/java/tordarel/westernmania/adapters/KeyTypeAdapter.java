/*
 * Shows one tab per string in the types list and reuses the item_key layout and KeyboardAdapter's
 * view holder. The list reference is kept rather than copied, so later changes to it show only
 * after the caller notifies this adapter. The listener receives the tab's index in the list.
 */
package tordarel.westernmania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tordarel.westernmania.R;
import tordarel.westernmania.callbacks.IKeyboardTypeChangeListener;

/**
 * The tabs of the keyboard's key sets; a click hands the tab's position to the listener.
 */
public class KeyTypeAdapter extends RecyclerView.Adapter<KeyboardAdapter.KeyViewHolder> {

    private final LayoutInflater mInflater;
    private final ArrayList<String> mTypes;
    private final IKeyboardTypeChangeListener mListener;

    public KeyTypeAdapter(Context context, ArrayList<String> types, IKeyboardTypeChangeListener listener) {
        mInflater = LayoutInflater.from(context);
        mTypes = types;
        mListener = listener;
    }

    @Override
    public KeyboardAdapter.KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyboardAdapter.KeyViewHolder(mInflater.inflate(R.layout.item_key, parent, false));
    }

    @Override
    public void onBindViewHolder(KeyboardAdapter.KeyViewHolder holder, int position) {
        // Tabs show text only. The shared item_key layout also carries an icon view, so it is
        // hidden here.
        holder.icon.setVisibility(View.GONE);
        holder.text.setText(mTypes.get(position));
        // The position is read when the click happens rather than when the holder is bound, so a
        // moved holder reports where it is now. While a layout is pending, this can be
        // RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(view -> mListener.onKeyTypeChange(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }
}
