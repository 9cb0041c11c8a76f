/*
 * Generic Leanback presenter base that turns the untyped view-holder callbacks into typed ones: a
 * subclass supplies its card through onCreateView and binds or unbinds against that typed view.
 * The final overrides wrap the view in a plain ViewHolder and cast it back on each callback.
 */
package tordarel.westernmania.widgets;

import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractCardPresenter<T extends View> extends Presenter {
    private static final String TAG = "AbstractCardPresenter";
    private final Context mContext;

    protected abstract T onCreateView();

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // This unchecked cast holds because onCreateViewHolder is final and only wraps views
        // returned by onCreateView.
        onBindViewHolder(item, (T)viewHolder.view);
    }

    public abstract void onBindViewHolder(Object item, T cardView);

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T)viewHolder.view);
    }

    public void onUnbindViewHolder(T cardView) {
    }
}
