/*
 * Takes a Category and a start index from the launching intent, shows that video in the header and
 * starts an actor lookup for it. Play passes the category and the current index to PlayerActivity
 * and waits for a result. An OK result with data shows the video at the returned "result" index.
 * mVideoIndex is the state that both the lookup's callback and openPlayer read. Both subscription
 * callbacks required by the base class do nothing here.
 */
package tordarel.westernmania.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.android.Kiwi;

import tordarel.westernmania.Helpers.AnalyticsHelper;
import tordarel.westernmania.Models.Category;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.R;
import tordarel.westernmania.Tasks.LoadActorsTask;
import tordarel.westernmania.ui.BaseActivity;
import tordarel.westernmania.ui.playback.PlayerActivity;
import tordarel.westernmania.utils.Constants;
import tordarel.westernmania.widgets.HomePageHeader;

/**
 * Shows the chosen video of a category with its actors; Play opens the player, which returns the
 * index of the video it ended on.
 */
public class VideoLaunchScreenActivity extends BaseActivity {

    private static final int REQUEST_PLAYBACK = 1;

    private Category mCategory;
    private int mVideoIndex;
    private HomePageHeader mHeader;
    private TextView mActors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Kiwi.onCreate(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_launch);

        mHeader = findViewById(R.id.header);
        mActors = findViewById(R.id.actors);
        View play = findViewById(R.id.btn_play);
        play.setOnClickListener(view -> openPlayer());
        // Focus starts on Play, so a select press right after opening goes straight to the player.
        play.requestFocus();

        mCategory = (Category) getIntent().getSerializableExtra(PlayerActivity.CATEGORY);
        // Without an index extra, 0 is used, which is the category's first video.
        showVideo(getIntent().getIntExtra(PlayerActivity.INDEX, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackScreenView(Constants.VIDEO_LAUNCH_SCEEN);
    }

    private void showVideo(int index) {
        // This is set before the task starts, so the callback compares against the newest index.
        // For example, if video 2 is shown and the player returns 5, an actor answer for 2 that
        // arrives later fails the check 5 == 2 and is ignored.
        mVideoIndex = index;
        MovieItem video = (MovieItem) mCategory.getVideoAtIndex(index);
        mHeader.updateVideoInfo(video);
        // Actors stay hidden until an answer with at least one name arrives. A null or empty
        // answer leaves the line hidden, and the previous video's actors are never left on screen.
        mActors.setVisibility(View.GONE);
        new LoadActorsTask(video, actors -> {
            // an answer for a video no longer shown is dropped
            if (mVideoIndex == index && actors != null && actors.length > 0) {
                mActors.setText(getString(R.string.string_actors, TextUtils.join(", ", actors)));
                mActors.setVisibility(View.VISIBLE);
            }
        }).execute();
    }

    private void openPlayer() {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(PlayerActivity.CATEGORY, mCategory);
        intent.putExtra(PlayerActivity.INDEX, mVideoIndex);
        startActivityForResult(intent, REQUEST_PLAYBACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PLAYBACK && resultCode == RESULT_OK && data != null) {
            // If the player put no "result" extra, the current index is kept. The same video is
            // then shown again and its actor lookup is repeated.
            showVideo(data.getIntExtra("result", mVideoIndex));
        }
    }

    /**
     * Both callbacks are empty, so subscription changes and re-verification have no effect on this
     * screen.
     */
    @Override
    public void onSubscriptionStatusChange() {
    }

    @Override
    public void onReVerify() {
    }
}
