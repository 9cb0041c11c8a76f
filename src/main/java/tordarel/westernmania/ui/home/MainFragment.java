/*
 * Builds the home browse screen from the shared category list: one row per category, each filled
 * with that category's items through a card presenter, with each row id equal to its category
 * index. The click and selection listeners read that id back to look up the same category, so the
 * rows and the category list must stay in the same order. Row 0 acts as a menu, while other rows
 * launch playback, episode grids, an about dialog or another app. Focus changes go to a listener
 * set by the host, and a low-memory warning dialog is shown once the view exists.
 */
package tordarel.westernmania.ui.home;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.List;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Helpers.DataHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.ChannelItem;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.R;
import tordarel.westernmania.Tasks.LoadTVGridMoviesTask;
import tordarel.westernmania.callbacks.IItemFocusChangeListener;
import tordarel.westernmania.ui.AboutUsFragment;
import tordarel.westernmania.ui.CustomDialog;
import tordarel.westernmania.ui.detail.VideoLaunchScreenActivity;
import tordarel.westernmania.utils.Utils;
import tordarel.westernmania.widgets.CardPresenter;

/*
 * Main class to show BrowseFragment with header and rows of videos
 */
public class MainFragment extends BrowseSupportFragment implements CustomDialog.OnButtonClickListener {
    private static final String TAG = "MainFragment";
    /**
     * Outer adapter of rows. It is created in onActivityCreated and cleared and refilled by each
     * loadRows call, so updateView must not run before it exists.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Set by the host through setItemFocusChangeListener. The selection listener calls it without
     * a null check, so it must be set before any card is selected.
     */
    private IItemFocusChangeListener itemFocusChangeListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        setupUIElements();
        setupEventListeners();
        // The adapter is created before loadRows runs, because loadRows clears and fills it.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        loadRows();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes a snapshot of the system memory state. If it reports low memory, the warning
        // dialog is shown with this fragment as its button listener, and onClick then dismisses
        // it.
        if(isAppRunningInLowMemory(getActivity())){
            Utils.showAlertDialog(getFragmentManager(), CustomDialog.Background.NONE, CustomDialog.DialogType.MEMORY_WARNING, this);
        }
    }

    private void loadRows() {
        CardPresenter cardPresenter = new CardPresenter();


        List<Category> categories = DataHelper.getInstance().getCategories();
        if(null == categories){
            // With no category list there is nothing to show, so the whole task is closed instead
            // of showing an empty browser.
            getActivity().finishAffinity();
        } else{
            // Rebuilt from the categories held now, so a second call replaces the rows.
            mRowsAdapter.clear();
            int i = 0;
            for (Category category : categories) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

                String categoryTitle = category.getTitle();
                // The category with this title, compared ignoring case, is shown under the header
                // "More Info" instead of its own title. The selection listener applies the same
                // rule when it rewrites the header.
                boolean isMoreApp = categoryTitle.equalsIgnoreCase("More from Stormcast Cinema");
                for (Item item : category.getItemArrayList()) {
                    listRowAdapter.add(item);
                }
                // The header id is the category index, so the third category gets id 2. The click
                // and selection handlers use this id to index back into the category list.
                HeaderItem header = new HeaderItem(i++, isMoreApp? "More Info" : categoryTitle);
                mRowsAdapter.add(new ListRow(header, listRowAdapter));
            }

            setAdapter(mRowsAdapter);

            // Focus moves to the fragment view after the adapter is set, so the remote can move
            // through the rows at once. Before the view exists getView returns null and this step
            // is skipped.
            View view = getView();
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Aligns the header list to offset 0 each time the fragment starts.
        getHeadersSupportFragment().setAlignment(0);
    }

    /**
     * Returns the system's low-memory flag. If the activity service is missing, the MemoryInfo
     * keeps its default values and false is returned.
     */
    public boolean isAppRunningInLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        if(activityManager!=null)
            activityManager.getMemoryInfo(mi);

        return mi.lowMemory;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreenView("home_screen");
    }

    private void setupUIElements() {
        // Headers start hidden and the back key does not bring them back. showSideMenu moves focus
        // to them on demand.
        setHeadersState(HEADERS_HIDDEN);
        setHeadersTransitionOnBackEnabled(false);
        setBrandColor(getResources().getColor(R.color.fastlane_background));

    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        // Clicking a header moves focus into the rows and selects the row whose position equals
        // the header id, which loadRows set to the category index.
        getHeadersSupportFragment().setOnHeaderClickedListener((viewHolder, row) -> {
                Fragment fragment = getMainFragment();
                View rowsFragmentView = fragment.getView();
                if (rowsFragmentView != null) {
                    rowsFragmentView.requestFocus();
                    setSelectedPosition((int)row.getId());
                }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void setItemFocusChangeListener(IItemFocusChangeListener itemFocusChangeListener) {
        this.itemFocusChangeListener = itemFocusChangeListener;
    }

    /**
     * Moves focus to the headers view when that view exists. hideSideMenu does the reverse by
     * focusing the rows view.
     */
    public void showSideMenu() {
        Fragment fragment = getHeadersSupportFragment();
        View view = fragment.getView();
        if(view != null)
            view.requestFocus();
    }

    public void hideSideMenu() {
        Fragment fragment = getMainFragment();
        View view = fragment.getView();
        if(view != null)
            view.requestFocus();
    }

    /**
     * Dialog button callback. It finds the memory warning dialog by the tag equal to its dialog
     * type name and dismisses it.
     */
    @Override
    public void onClick() {
        ((CustomDialog) getFragmentManager().findFragmentByTag(CustomDialog.DialogType.MEMORY_WARNING.name())).dismiss();
    }

    /**
     * Rebuilds the rows after the category data changes. This relies on loadRows clearing the
     * adapter first.
     */
    public void updateView() {
        loadRows();
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // The row id is the category index set in loadRows, and the grid's selected position
            // is the clicked card's column.
            int rowPosition = (int) row.getId();
            int gridPosition =((ListRowPresenter.ViewHolder) rowViewHolder)
                    .getGridView().getSelectedPosition();

            // Row 0 is the menu row. A search item opens search, and any other item at column k
            // selects the first card of row k+1, so column 0 jumps to row 1.
            if (rowPosition == 0) {
                Item menuItem = (Item) item;
                boolean isSearch = menuItem.getTitle().equalsIgnoreCase("search");
                if(isSearch){
                    ((MainActivity)getActivity()).openSearchScreen();
                } else {
                    setSelectedPosition(gridPosition + 1, true, new ListRowPresenter.SelectItemViewHolderTask(0));
                }

            } else {

                if (item instanceof MovieItem) {
                    MovieItem movieItem = (MovieItem) item;
                    // Movies open the launch screen with the whole category and the clicked index,
                    // so playback can go on through the row.
                    if (movieItem.isMovie()) {
                        List<Category> categories = DataHelper.getInstance().getCategories();
                        Category category = categories.get(rowPosition);
                        Intent intent = new Intent(getActivity(), VideoLaunchScreenActivity.class);
                        intent.putExtra("CATEGORY", category);
                        intent.putExtra("MOVIE_INDEX", gridPosition);
                        getActivity().startActivity(intent);

                    } else {
                        // Uses the TV hero image, or the item's background when the hero URL is
                        // empty.
                        String backgroundUrl = TextUtils.isEmpty(movieItem.getTvHeroUrl())
                                ? movieItem.getBackground() : movieItem.getTvHeroUrl();
                        // A task loads the episodes. The callback first checks that the activity
                        // still exists, because the fragment may be detached by the time loading
                        // ends. It then opens the episode grid with a show built from the series
                        // name, the background and the episodes.
                        LoadTVGridMoviesTask task = new LoadTVGridMoviesTask(movieItem.getSeriesName(), backgroundUrl, episodes -> {
                            if (getActivity() != null) {
                                MainActivity activity = (MainActivity) getActivity();
                                if(episodes == null) activity.showNoNetworkConnection();

                                TVShowItem tvShowItem = new TVShowItem();
                                tvShowItem.setBackground(movieItem.getBackground());
                                tvShowItem.setTitle(movieItem.getSeriesName());
                                tvShowItem.setMovieItems(episodes);
                                Intent intent = new Intent(activity, TVGridActivity.class);
                                intent.putExtra(TVGridActivity.TVSHOW_ITEM, tvShowItem);
                                activity.startActivity(intent);
                            }
                        });
                        task.execute();
                    }
                } else if (item instanceof TVShowItem) {
                    TVShowItem tvShowItem = (TVShowItem) item;
                    Intent intent = new Intent(getActivity(), TVGridActivity.class);
                    intent.putExtra(TVGridActivity.TVSHOW_ITEM, tvShowItem);
                    getActivity().startActivity(intent);
                } else if (gridPosition == 0) {
                    FragmentManager fm = getChildFragmentManager();
                    AboutUsFragment aboutUsFragment = new AboutUsFragment();
                    aboutUsFragment.show(fm, AboutUsFragment.class.getSimpleName());

                }
                else {
                    ChannelItem channelItem = (ChannelItem) item;
                    startNewActivity(getActivity(), channelItem.getChannelId(), Utils.isFireTVDevices(getActivity()));
                }
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

            int rowPosition = (int)row.getId();
            // A selection that is not an Item sends a fixed about item to the listener and leaves
            // the header untouched.
            if(!(item instanceof Item)){
                itemFocusChangeListener.onChange(new Item("About Us", "more_stormcast"));
                return;
            }

            List<Category> categories = DataHelper.getInstance().getCategories();
            itemFocusChangeListener.onChange((Item) item);
            // Rewrites the focused row's header label with the category title, using the same
            // "More Info" substitution as loadRows.
            RowHeaderView headerLabel = rowViewHolder.getHeaderViewHolder().view.findViewById(R.id.row_header);
            Category category = categories.get(rowPosition);
            String categoryTitle = category.getTitle();
            boolean isMoreApp = categoryTitle.equalsIgnoreCase("More from Stormcast Cinema");

            headerLabel.setText(isMoreApp ? "More Info" : categoryTitle);
        }
    }

    // Launches the given app, or opens its store page when it is not installed
    public void startNewActivity(Context context, String packageName, boolean isFireTVDevices) {
        Intent intent = null;
        try {
            PackageManager manager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package has no launchable activity.
            // In that case a store link is built, with the URI scheme chosen by the device flag.
            intent = manager.getLaunchIntentForPackage(packageName);
            if (intent == null) {

                if (!isFireTVDevices) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
                }
            }
            // NEW_TASK starts the target in its own task, and this app's task is finished once it
            // starts. Any exception, such as no activity being able to handle the store link, is
            // printed and the app stays open.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            getActivity().finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
