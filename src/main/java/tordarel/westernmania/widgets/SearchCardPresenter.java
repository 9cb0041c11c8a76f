/*
 * Presents search results as SearchCardView cards, filling each from its Item and showing the card
 * title only while the card has focus.
 */
package tordarel.westernmania.widgets;

import android.content.Context;

import tordarel.westernmania.Models.Item;

public class SearchCardPresenter extends AbstractCardPresenter<SearchCardView> {

    public SearchCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected SearchCardView onCreateView() {
        return new SearchCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Object item, SearchCardView cardView) {
        cardView.updateUi((Item) item);
        // The focus listener is replaced on every bind, so a recycled card does not keep an
        // earlier one.
        cardView.setOnFocusChangeListener((view, hasFocus) -> cardView.showCardTitle(hasFocus));
    }
}
