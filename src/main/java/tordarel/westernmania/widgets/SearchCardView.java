/*
 * Search-result card that inflates its own layout and fills a thumbnail and a title from an Item.
 * The thumbnail source follows the item's type: values containing "http" load through Glide, other
 * values are drawable names, and plain items get a numbered category thumbnail. showCardTitle
 * toggles the title, which SearchCardPresenter ties to focus.
 */
package tordarel.westernmania.widgets;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import tordarel.westernmania.Models.AboutItem;
import tordarel.westernmania.Models.ChannelItem;
import tordarel.westernmania.Models.Item;
import tordarel.westernmania.Models.MovieItem;
import tordarel.westernmania.Models.TVShowItem;
import tordarel.westernmania.R;

public class SearchCardView extends LinearLayout {


    public SearchCardView(Context context){
        super(context, null);
        init(context);
    }

    public SearchCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public SearchCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        inflate(context, R.layout.search_card_layout, this);
        // Making the card focusable lets it take D-pad focus and fire the focus listener that the
        // presenter sets.
        setFocusable(true);
    }


    public void updateUi(Item item){

        // The children are looked up on every update rather than cached.
        ImageView thumb = findViewById(R.id.card_thumb);
        TextView title = findViewById(R.id.card_title);

        title.setText(item.getTitle());
        String imageURL = "";
        if (item instanceof ChannelItem) {
            imageURL = ((ChannelItem) item).getHDPosterUrl();

        } else if (item instanceof MovieItem) {

            imageURL = ((MovieItem) item).getHDPosterUrl();

        } else if (item instanceof TVShowItem) {

            imageURL = ((TVShowItem) item).getHDPosterUrl();

        } else if (item instanceof AboutItem) {
            imageURL = ((AboutItem) item).getIcon();
        } else {
            // Same one-based numbering as CardPresenter, so id "2" gives cat_thumb_3. There is no
            // search-title case here.
            imageURL = String.format("cat_thumb_%d", (Integer.valueOf(item.getId()) + 1));
        }

        // A reused view drops its earlier thumbnail and any load still pending for it, so an empty
        // image value leaves the thumbnail blank.
        Glide.with(thumb).clear(thumb);
        thumb.setImageDrawable(null);
        if (!TextUtils.isEmpty(imageURL)) {

            // Glide loads straight into the ImageView, which becomes the target that the clear
            // above cancels on the next update.
            if (imageURL.contains("http")) {
                Glide.with(thumb).load(imageURL).
                        apply(RequestOptions.skipMemoryCacheOf(true)).
                        apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)).into(thumb);
            } else {
                Context context = thumb.getContext();
                // getIdentifier returns 0 when no drawable has that name.
                int id = context.getResources().getIdentifier(imageURL, "drawable",
                        context.getPackageName());
                thumb.setImageResource(id);
            }
        }
    }


    public void showCardTitle(boolean showCardTitle){
        TextView title = findViewById(R.id.card_title);
        // GONE rather than INVISIBLE, so the hidden title takes no space in the layout.
        title.setVisibility(showCardTitle ? View.VISIBLE : View.GONE);

    }
}
