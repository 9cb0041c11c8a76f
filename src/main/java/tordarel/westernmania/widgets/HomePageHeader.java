/*
 * Header panel that shows the focused item's text details over a fading background image.
 * updateVideoInfo picks which text rows appear from the item's type and from which fields are
 * non-empty. It then loads the background only when the value differs, ignoring case, from the
 * last one shown. A background is either a drawable name or an http address fetched through Glide,
 * and the pending target is kept as the container's tag so the next change can cancel it. The
 * child view fields are set in onFinishInflate and stay null until it runs.
 */
package tordarel.westernmania.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import tordarel.westernmania.Models.ChannelItem;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.R;

public class HomePageHeader extends RelativeLayout {

    private static final String TAG = HomePageHeader.class.getSimpleName();
    private TextView categoryTitle;
    private TextView title;
    private TextView releaseYear;
    private TextView duration;
    private TextView description;
    private TextView episode;

    private View containerView;

    /**
     * Last background value passed on for loading, used only to skip repeat loads.
     */
    private String mCurrentBackGround;


    public HomePageHeader(Context context) {
        super(context);
        initView(context);
    }

    public HomePageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomePageHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        // The layout is inflated with a null parent and then added, so the layout params on its
        // root element are not applied.
        View mRootView = LayoutInflater.from(context).inflate(R.layout.home_page_header_layout, null);
        addView(mRootView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        containerView = findViewById(R.id.text_overlay_container);

        categoryTitle = findViewById(R.id.text_overlay_categoryTitle);
        title = findViewById(R.id.text_overlay_title);
        releaseYear = findViewById(R.id.text_overlay_releaseYear);
        duration = findViewById(R.id.text_overlay_duration);
        description = findViewById(R.id.text_overlay_description);
        episode = findViewById(R.id.text_overlay_episode);
    }

    public void updateVideoInfo(Item item){

        // The item title is shown by default; category items flip visibility so categoryTitle
        // shows instead, and both carry the same text.
        title.setVisibility(View.VISIBLE);
        categoryTitle.setVisibility(View.GONE);
        title.setText(item.getTitle());
        categoryTitle.setText(item.getTitle());

        if (item instanceof ChannelItem) {

            updateChannelInfo((ChannelItem) item);

        } else if (item instanceof MovieItem) {

            updateMovieInfo((MovieItem) item);

        } else if (item instanceof TVShowItem) {

            updateTVShowInfo((TVShowItem) item);

        } else {

            hideSubComponentForCategoryItem();

        }

        loadBackground(item);
    }

    /**
     * A null or empty background keeps the previous image. Because the comparison ignores case,
     * "A.jpg" after "a.jpg" does not reload.
     */
    private void loadBackground(Item item){

        String background = item.getBackground();
        // Only reload when the background actually changes
        if(!TextUtils.isEmpty(background) && !background.equalsIgnoreCase(mCurrentBackGround)){

            mCurrentBackGround = background;
            updateTheBackground(background);

        }


    }

    /**
     * Category items show only the large category title.
     */
    private void hideSubComponentForCategoryItem(){
        episode.setVisibility(GONE);
        title.setVisibility(GONE);
        categoryTitle.setVisibility(View.VISIBLE);
        releaseYear.setVisibility(GONE);
        duration.setVisibility(GONE);
        description.setVisibility(GONE);
    }

    private void updateTVShowInfo(TVShowItem tvShow) {

        releaseYear.setVisibility(GONE);
        duration.setVisibility(GONE);
        description.setVisibility(VISIBLE);
        episode.setVisibility(VISIBLE);

        // The count is formatted with %d, so 12 gives "12 Episodes".
        episode.setText(String.format("%d Episodes", tvShow.getEpisodeCount()));
        description.setText(tvShow.getDescription());

    }

    private void updateMovieInfo(MovieItem movie) {

        // Each row is shown only when its field is non-empty, but all four texts are set
        // regardless.
        boolean provideEpiside = false;
        boolean provideRelease = false;
        boolean provideDuration = false;
        boolean provideDescription = false;

        if(!TextUtils.isEmpty(movie.getEpisodes())){
            provideEpiside = true;
        }
        if(!TextUtils.isEmpty(movie.getReleaseDate())){
            provideRelease = true;
        }
        if(!TextUtils.isEmpty(movie.getLength())){
            provideDuration = true;
        }
        if(!TextUtils.isEmpty(movie.getDescription())){
            provideDescription = true;
        }

        episode.setVisibility(provideEpiside ? VISIBLE : GONE);
        releaseYear.setVisibility(provideRelease ? VISIBLE : GONE);
        duration.setVisibility(provideDuration ? VISIBLE : GONE);
        description.setVisibility(provideDescription ? VISIBLE : GONE);

        episode.setText(String.format("%s Episodes", movie.getEpisodes()));
        releaseYear.setText(movie.getReleaseDate());
        // Converts a seconds string to hours and minutes, so "5400" gives "1h 30m".
        duration.setText(getDurationFromSec(movie.getLength()));
        description.setText(movie.getDescription());

    }

    /**
     * Channels show only the description.
     */
    private void updateChannelInfo(ChannelItem channel) {

        description.setText(channel.getDescription());
        description.setVisibility(VISIBLE);

        releaseYear.setVisibility(GONE);
        duration.setVisibility(GONE);
        episode.setVisibility(GONE);

    }

    private void updateTheBackground(final String background) {

        if(!TextUtils.isEmpty(background)){

            containerView.setVisibility(View.VISIBLE);
            // The old background and any load still under way for it are cleared first, so the
            // area stays blank until the new image is set.
            Glide.with(containerView).clear((Target<?>) containerView.getTag());
            containerView.setBackground(null);

            // Anything without "http" is treated as a drawable name. An unknown name gives id 0,
            // for which getDrawable throws Resources.NotFoundException.
            if (!background.contains("http")) {

                int id = getContext().getResources().getIdentifier(background, "drawable",
                        getContext().getPackageName());
                Drawable drawable = getContext().getResources().getDrawable(id);

                containerView.setBackground(drawable);

                AlphaAnimation fadeInAnimation =
                        new AlphaAnimation(0.0f, 1.0f);
                // Half-second fade from transparent to opaque; fill-after keeps the view opaque
                // once the fade ends.
                fadeInAnimation.setDuration(500);
                fadeInAnimation.setFillAfter(true);
                containerView.setAnimation(fadeInAnimation);
                fadeInAnimation.start();

            } else {

                Resources res = containerView.getResources();
                int width = res.getDimensionPixelSize(R.dimen.hero_image_width);
                int height = res.getDimensionPixelSize(R.dimen.hero_image_height);

                // The image is decoded at the hero size and not kept in the memory cache. The
                // target is kept on the view, so that the next background can cancel it.
                containerView.setTag(Glide.with(containerView).asBitmap().load(background).
                        apply(RequestOptions.skipMemoryCacheOf(true)).
                        apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        // Runs once the bitmap arrives. If a newer background cleared this target
                        // first, it is not called at all.
                        Resources resource = containerView.getContext().getResources();
                        containerView.setBackground(new BitmapDrawable(resource, bitmap));

                        AlphaAnimation fadeInAnimation =
                                new AlphaAnimation(0.0f, 1.0f);
                        fadeInAnimation.setDuration(500);
                        fadeInAnimation.setFillAfter(true);
                        containerView.setAnimation(fadeInAnimation);
                        fadeInAnimation.start();
                    }

                }));
            }
        }

    }


    /**
     * Leftover seconds below a whole minute are dropped: "3725" gives "1h 2m", "59" gives "0m",
     * and an empty or null value gives "".
     */
    String getDurationFromSec(String sec){

        String result = "";
        if(TextUtils.isEmpty(sec)){
            return result;
        }

        long durationSecond = 0;
        long durationMinute = 0;
        long durationHour = 0;
        try {
            // A non-numeric value throws here, and the catch leaves the result as an empty string.
            durationSecond = Long.valueOf(sec);
            durationHour = durationSecond / 3600;
            durationMinute = durationSecond % 3600 / 60;

            if(durationHour > 0){
                result = String.format("%dh %dm", durationHour, durationMinute);
            } else {
                result = String.format("%dm", durationMinute);
            }
        } catch (NumberFormatException e){

        }


        return result;

    }
}
