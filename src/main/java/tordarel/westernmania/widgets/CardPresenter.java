/*
 * Builds image cards for Leanback rows and fills each with a picture chosen by the item's type. A
 * value containing "http" is loaded through Glide, and any other value is looked up as a drawable
 * resource by name. Each card recolors itself whenever its selection state changes, using two
 * colors kept in static fields shared by all cards. The Glide target is stored as the card's tag
 * so that unbinding can cancel the pending load and blank the image.
 */
package tordarel.westernmania.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import tordarel.westernmania.Models.AboutItem;
import tordarel.westernmania.Models.ChannelItem;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.R;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an ImageCardView.
 */
public class CardPresenter extends Presenter {
    private static final String TAG = "CardPresenter";

    /**
     * Shared by every card of every instance and re-read on each onCreateViewHolder call, so they
     * stay zero until the first holder is created.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    /**
     * Besides coloring, each call replaces the card's layout params with match-parent in both
     * directions and a 7-pixel margin on the left, top and right.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        // Color both the card and its info area
        view.setBackgroundColor(color);
        view.findViewById(R.id.info_field).setBackgroundColor(color);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        param.setMargins(7, 7, 7, 0);
        view.setLayoutParams(param);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Log.d(TAG, "onCreateViewHolder");

        // The presenter holds no Context of its own, so the colors are read through the parent
        // here.
        sDefaultBackgroundColor = parent.getResources().getColor(R.color.default_background);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.selected_background);

        // Card that recolors itself when its selection state changes
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        // A main-only card shows just the image, with no title or content text area.
        cardView.setCardType(ImageCardView.CARD_TYPE_MAIN_ONLY);

        // Stretch the main image to fill the card
        final ImageView imageView = cardView.getMainImageView();
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // Gives a fresh card the unselected color before it is ever selected.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object object){

            // Every row object is cast to Item, so any other type throws ClassCastException.
            Item item = (Item) object;
            ImageCardView cardView = (ImageCardView) viewHolder.view;

            String imageURL = "";
            if (item instanceof ChannelItem) {
                imageURL = ((ChannelItem) item).getHDPosterUrl();
            } else if (item instanceof MovieItem) {
                imageURL = ((MovieItem) item).getHDPosterUrl();
            } else if (item instanceof TVShowItem) {
                imageURL = ((TVShowItem) item).getHDPosterUrl();
            } else if (item instanceof AboutItem) {
                imageURL = ((AboutItem) item).getIcon();
            } else if (item.getTitle().equalsIgnoreCase("search")) {
                imageURL = "ic_search";
            } else {
                // Remaining items use a one-based category thumbnail: an id of "0" gives
                // cat_thumb_1 and "4" gives cat_thumb_5. A non-numeric id throws
                // NumberFormatException.
                imageURL = String.format("cat_thumb_%d", (Integer.valueOf(item.getId()) + 1));
            }

            // A null or empty value skips all image work, so the card keeps whatever image it
            // showed before unless unbinding cleared it.
            if (!TextUtils.isEmpty(imageURL)) {

                Resources res = cardView.getResources();
                int width = res.getDimensionPixelSize(R.dimen.card_width);
                int height = res.getDimensionPixelSize(R.dimen.card_height);
                cardView.setMainImageDimensions(width, height);

                // A value counts as remote if it contains "http" anywhere; everything else is
                // treated as a drawable name.
                if (imageURL.contains("http")) {

                    // The image skips the memory cache and only the source data is kept on disk.
                    // It is decoded at the card's dimensions and set by hand through the target,
                    // which the card keeps so that unbinding can cancel the load.
                    cardView.setTag(Glide.with(cardView).load(imageURL).apply(RequestOptions.skipMemoryCacheOf(true)).
                            apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(new SimpleTarget<Drawable>(width, height) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            cardView.setMainImage(resource);
                        }
                    }));

                } else {

                    Context context = cardView.getMainImageView().getContext();
                    // getIdentifier returns 0 when no drawable has that name.
                    int id = context.getResources().getIdentifier(imageURL, "drawable", context.getPackageName());
                    cardView.getMainImageView().setImageResource(id);
                }

            }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        try {
            ImageCardView cardView = (ImageCardView) viewHolder.view;
            Glide.with(cardView).clear((Target<?>) cardView.getTag());
            // Drops the drawable so a recycled card does not show the old picture while the next
            // one loads.
            cardView.setMainImage(null);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
