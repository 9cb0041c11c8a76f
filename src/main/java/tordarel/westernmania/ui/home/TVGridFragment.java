/*
 * Shows a single row of a series' episodes, taken from the TVShowItem passed in the launching
 * intent. The item is read in onCreate, the listeners are set in onActivityCreated and the row is
 * built in onViewCreated, so the item exists before the row is built. Each selection records the
 * focused column, which the host activity reads through isIgnoreLeftKey, and passes the item to
 * the focus listener. Clicking an episode opens the launch screen with the episodes wrapped as a
 * category, together with the clicked index.
 */
package tordarel.westernmania.ui.home;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.callbacks.IItemFocusChangeListener;
import tordarel.westernmania.ui.detail.VideoLaunchScreenActivity;
import tordarel.westernmania.widgets.CardPresenter;

/*
 * Shows the episodes of a TV series in a single row
 */
public class TVGridFragment extends RowsSupportFragment {

    private static final String TAG = "TVGridFragment";

    private IItemFocusChangeListener itemFocusChangeListener;
    /**
     * Column of the focused episode, updated on every selection. It starts at 0, so the left key
     * is ignored before any selection.
     */
    private int mCurrentFocusItem = 0;
    private TVShowItem tvShowItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show is deserialized from the intent that started the host activity.
        tvShowItem = (TVShowItem) getActivity().getIntent().getSerializableExtra(TVGridActivity.TVSHOW_ITEM);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        setupEventListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRows();
    }

    private void loadRows() {
        ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        CardPresenter cardPresenter = new CardPresenter();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
        // Episodes that failed to load (null) leave the row empty.
        if (tvShowItem.getMovieItems() != null) {
            for (Item item : tvShowItem.getMovieItems()) {
                listRowAdapter.add(item);
            }
        }

        String title = tvShowItem.getTitle();
        // The only row gets header id 0 and takes the show title as its label.
        HeaderItem header = new HeaderItem(0, title);
        mRowsAdapter.add(new ListRow(header, listRowAdapter));

        setAdapter(mRowsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreenView("tv_series_episode_screen");
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void setItemFocusChangeListener(IItemFocusChangeListener itemFocusChangeListener) {
        this.itemFocusChangeListener = itemFocusChangeListener;
    }

    public boolean isIgnoreLeftKey() {
        return mCurrentFocusItem == 0;
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            int gridPosition =((ListRowPresenter.ViewHolder) rowViewHolder)
                    .getGridView().getSelectedPosition();

            // A new Category is built from the show's title and episodes, so the launch screen
            // gets the same inputs as from a home row. IS_TVSERIES marks the series case.
            Category category = new Category();
            category.setTitle(tvShowItem.getTitle());
            category.addMovies(tvShowItem.getMovieItems());

            Intent intent = new Intent(getActivity(), VideoLaunchScreenActivity.class);
            intent.putExtra("CATEGORY", category);
            intent.putExtra("MOVIE_INDEX", gridPosition);
            intent.putExtra("IS_TVSERIES", true);
            // The clicked card's main image is shared under the name "hero" for the scene
            // transition into the launch screen.
            Bundle bundle = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(getActivity(),
                            ((ImageCardView) itemViewHolder.view).getMainImageView(), "hero").toBundle();

            getActivity().startActivity(intent, bundle);
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            int gridPosition =((ListRowPresenter.ViewHolder) rowViewHolder)
                    .getGridView().getSelectedPosition();
            // The stored column is what isIgnoreLeftKey compares with 0.
            mCurrentFocusItem = gridPosition;
            if(item instanceof Item){
                // Only Item objects are passed on. The listener is called without a null check, so
                // the host must set it first.
                itemFocusChangeListener.onChange((Item) item);
            }
        }
    }
}
