/*
 * Runs the search screen: an on-screen keyboard edits the query field, and any query of three or
 * more characters starts a SearchTask. The task's callback fills a single result row and drops a
 * result if the field has changed since. Clicking a result either loads a show's episodes and
 * opens the grid screen, or opens the launch screen with the result category and the picked
 * position. Speech input is offered except on Fire TV devices.
 */
package tordarel.westernmania.ui.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.leanback.app.WMSearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.SpeechRecognitionCallback;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.R;
import tordarel.westernmania.Tasks.LoadTVGridMoviesTask;
import tordarel.westernmania.Tasks.SearchTask;
import tordarel.westernmania.ui.detail.VideoLaunchScreenActivity;
import tordarel.westernmania.ui.home.TVGridActivity;
import tordarel.westernmania.ui.playback.PlayerActivity;
import tordarel.westernmania.utils.Utils;
import tordarel.westernmania.widgets.CustomKeyBoard;
import tordarel.westernmania.widgets.SearchCardPresenter;

public class SearchFragment extends WMSearchFragment implements CustomKeyBoard.OnKeyBoardClickListener, Handler.Callback, WMSearchFragment.SearchResultProvider, OnItemViewClickedListener, SpeechRecognitionCallback {
    /**
     * Request code for the speech recognizer activity started in recognizeSpeech.
     */
    private static final int REQUEST_SPEECH = 0x00000010;

    private ArrayObjectAdapter mRowsAdapter;
    private final static String TAG = SearchFragment.class.getSimpleName();
    /**
     * Latest accepted search result; onItemClicked sends it along with the picked position.
     */
    private Category mCategory;


    private CustomKeyBoard mKeyBoard;
    private SearchEditText mEditor;

    private View mLoadingIndicator;
    private TextView mNoResultText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before the provider is registered so getResultsAdapter never returns null.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setSpeechRecognitionCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreenView("search_screen");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mKeyBoard = view.findViewById(R.id.keyboard);
        mKeyBoard.setKeyboardClicklistener(this);

        mEditor = view.findViewById(R.id.lb_search_text_editor);

        mLoadingIndicator = view.findViewById(R.id.loading_indicator);

        mNoResultText = view.findViewById(R.id.tv_search_no_result);
        View speechOrb = view.findViewById(R.id.lb_search_bar_speech_orb);
        boolean isFireTV = Utils.isFireTVDevices(getActivity());
        // On Fire TV the speech orb is hidden but keeps its layout space, and it is made
        // unfocusable so D-pad navigation skips it.
        speechOrb.setVisibility(isFireTV ? View.INVISIBLE : View.VISIBLE);
        speechOrb.setFocusable(!isFireTV);
        speechOrb.setFocusableInTouchMode(!isFireTV);
        focusOnSearch();
        setOnItemViewClickedListener(this);
    }


    @Override
    public int getLayoutID() {
        return R.layout.search_fragment;
    }

    @Override
    public void focusOnSearch() {
        mKeyBoard.requestFocus();
    }

    @Override
    public void onClick(String content) {
        // Keyboard keys append their text to the end of the field.
        String text = String.format("%s%s", mEditor.getText().toString(), content);
        mEditor.setText(text);
    }

    @Override
    public void onDelete () {
        String text = mEditor.getText().toString();
        // Deleting on an empty field does nothing.
        if (text.length() > 0) {
            mEditor.setText(text.substring(0, text.length() - 1));
        }
    }

    private void search(String word) {
        AnalyticsHelper.trackingEvent("search_query", word);
        SearchTask searchTask = new SearchTask(word, (Category result) -> {
            // The loading indicator is hidden whether or not the result is used.
            mLoadingIndicator.setVisibility(View.GONE);
            // A result is dropped if the field no longer holds its word (cleared or typed on
            // meanwhile), though the loading indicator is still hidden.
            String currentSearchWord = mEditor.getText().toString();
            if (word.equals(currentSearchWord)) {
                mRowsAdapter.clear();
                mCategory = result;

                // A null result shows the no-result message, which search() has already filled
                // with the query word.
                if (mCategory == null) {
                    mNoResultText.setVisibility(View.VISIBLE);
                } else {
                    mNoResultText.setVisibility(View.GONE);
                    SearchCardPresenter cardPresenter = new SearchCardPresenter(getActivity());
                    ArrayObjectAdapter searchResultAdapter = new ArrayObjectAdapter(cardPresenter);
                    String title = mCategory.getTitle();
                    // Items are added in list order, so a card's position in the row matches its
                    // index in the category's item list.
                    for (Item item : mCategory.getItemArrayList()) {
                        searchResultAdapter.add(item);
                    }

                    // Results always form a single row whose header shows the category title.
                    HeaderItem headerItem = new HeaderItem(0, title);
                    mRowsAdapter.add(new ListRow(headerItem, searchResultAdapter));
                }
            }

            return null;
        });
        searchTask.execute();

        // The message is prepared and hidden for each new query, and it appears only when a null
        // result arrives.
        mNoResultText.setText(getResources().getString(R.string.string_search_no_result, word));
        mNoResultText.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // No messages are handled; false lets other handlers see them.
        return false;
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Queries shorter than three characters clear the results instead of searching: "ab"
        // empties the row, while "abc" starts a search.
        if (newQuery.length() >= 3) {
            search(newQuery);
        } else {
            mRowsAdapter.clear();
            mNoResultText.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder viewHolder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Every result card is assumed to be a MovieItem.
        MovieItem movie = (MovieItem) o;
        if (movie.isTVShow()) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            // A show is wrapped in a TVShowItem holding the loaded episodes, the series name and
            // the background, then opened in the grid screen.
            LoadTVGridMoviesTask loadTVGridMoviesTask = new LoadTVGridMoviesTask(movie.getSeriesName(), movie.getBackground(), result -> {
                TVShowItem tvShowItem = new TVShowItem();
                tvShowItem.setBackground(movie.getBackground());
                tvShowItem.setTitle(movie.getSeriesName());
                tvShowItem.setMovieItems(result);
                Intent intent = new Intent(getActivity(), TVGridActivity.class);
                intent.putExtra("tv_item", tvShowItem);
                getActivity().startActivity(intent);
                mLoadingIndicator.setVisibility(View.GONE);
            });
            loadTVGridMoviesTask.execute();
        } else {
            ListRowPresenter.ViewHolder lrvh = (ListRowPresenter.ViewHolder) rowViewHolder;
            HorizontalGridView container = lrvh.getGridView();
            // With only one result row, the grid's selected position is the clicked item's index
            // in mCategory.
            int index = container.getSelectedPosition();
            Intent intent = new Intent(getActivity(), VideoLaunchScreenActivity.class);
            intent.putExtra(PlayerActivity.CATEGORY, mCategory);
            intent.putExtra(PlayerActivity.INDEX, index);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void recognizeSpeech() {
        try {
            // Speech recognition is skipped on Fire TV, and a missing recognizer activity is only
            // logged.
            if (!Utils.isFireTVDevices(getActivity()))
                startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot find activity for speech recognizer", e);
        }
    }
}
