/*
 * On-screen keyboard built from two horizontal grids: one lists the four layout labels, the other
 * the keys of the chosen layout. Choosing a label index swaps the key list and its left padding,
 * and clicking a key is turned into a character or a delete for the listener. Every key list ends
 * with space and clear keys. The grid fields are set in onFinishInflate, and a click listener must
 * be set before any key is clicked.
 */
package tordarel.westernmania.widgets;

import android.content.Context;
import android.graphics.Rect;
import androidx.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import tordarel.westernmania.Models.Key;
import tordarel.westernmania.R;
import tordarel.westernmania.adapters.KeyTypeAdapter;
import tordarel.westernmania.adapters.KeyboardAdapter;
import tordarel.westernmania.callbacks.IKeyBoardItemClickListener;
import tordarel.westernmania.callbacks.IKeyboardTypeChangeListener;

public class CustomKeyBoard extends LinearLayout implements IKeyboardTypeChangeListener, IKeyBoardItemClickListener {

    private static final String ALL_CAP_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String ALL_LOW_CAP_CHARACTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String ALL_NUMBER_CHARACTERS = "0123456789";
    private static final String ALL_SPEC_CHARACTERS = "!@#$%^&*()-_+=~`[]{}|\\:;\"'<>,.?/";

    /**
     * Same order as mKeyBoardList, so a label's position doubles as the index of its character
     * set.
     */
    private static final String[] KEYBOARD_TYPES = {"ABC", "abc", "123", "#+-"};

    private HorizontalGridView mKeyBoard;
    private KeyboardAdapter mKeyBoardAdapter;

    private OnKeyBoardClickListener keyboardClicklistener;
    private String[] mKeyBoardList = new String[]{ALL_CAP_CHARACTERS, ALL_LOW_CAP_CHARACTERS,
            ALL_NUMBER_CHARACTERS, ALL_SPEC_CHARACTERS};

    public void setKeyboardClicklistener(OnKeyBoardClickListener keyboardClicklistener) {
        this.keyboardClicklistener = keyboardClicklistener;
    }

    public CustomKeyBoard(Context context) {
        super(context);

        init();
    }

    public CustomKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {

        inflate(getContext(), R.layout.keyboard_layout, this);

    }

    /**
     * Builds one key per character in string order, then appends space and clear: the digits give
     * ten keys plus two, twelve in all.
     */
    private ArrayList<Key> getKeys(String keySet) {

        char[] characters = keySet.toCharArray();
        ArrayList<Key> keys = new ArrayList<Key>();
        for (char character : characters) {

            String key = String.valueOf(character);
            keys.add(new Key(key));

        }

        keys.add(new Key("space", R.drawable.icon_space));
        keys.add(new Key("clear", R.drawable.icon_delete));

        return keys;

    }

    /**
     * Always hands focus to the key grid and reports success, whatever the direction and whether
     * the grid took focus.
     */
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {

        mKeyBoard.requestFocus();
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mKeyBoard = findViewById(R.id.keyboard_list);
        // Starts on the ALL_CAP set, with the same 40sdp padding that onKeyTypeChange applies for
        // that index.
        mKeyBoardAdapter = new KeyboardAdapter(getContext(), getKeys(mKeyBoardList[ALL_CAP]), this);
        mKeyBoard.setAdapter(mKeyBoardAdapter);
        float paddingLeft = getResources().getDimension(R.dimen._40sdp);
        mKeyBoard.setPadding((int) paddingLeft, 0, 0, 0);

        HorizontalGridView types = findViewById(R.id.keyboard_type);
        types.setItemSpacing(25);

        ArrayList<String> keyTypes = new ArrayList<>();
        Collections.addAll(keyTypes, KEYBOARD_TYPES);
        KeyTypeAdapter keyTypeAdapter = new KeyTypeAdapter(getContext(), keyTypes, this);
        types.setAdapter(keyTypeAdapter);

    }

    @Override
    public void onKeyTypeChange(int position) {

        // The position indexes mKeyBoardList directly, so anything outside 0 to 3 throws before
        // the padding is touched.
        mKeyBoardAdapter.updateData(getKeys(mKeyBoardList[position]));

        float paddingLeft = 0;
        // Each set gets its own left inset from sdp dimensions, with the digit row getting the
        // largest.
        switch (position) {
            case ALL_CAP:
                paddingLeft = getResources().getDimension(R.dimen._40sdp);
                break;
            case ALL_LOW_CAP:
                paddingLeft = getResources().getDimension(R.dimen._60sdp);
                break;
            case ALL_NUMBER:
                paddingLeft = getResources().getDimension(R.dimen._160sdp);
                break;
            case ALL_SPEC_CHAR:
                paddingLeft = getResources().getDimension(R.dimen._55sdp);
                break;
        }
        mKeyBoard.setPadding((int) paddingLeft, 0, 0, 0);

    }

    @Override
    public void onKeyClick(String key) {

        // Case is ignored, but single-character keys can never equal these words, so only the two
        // special keys reach these branches.
        if (key.equalsIgnoreCase("space")) {
            // Space is sent to the listener as an ordinary space character, while clear becomes a
            // separate delete call.
            keyboardClicklistener.onClick(" ");
        } else if (key.equalsIgnoreCase("clear")) {
            keyboardClicklistener.onDelete();
        } else {
            keyboardClicklistener.onClick(key);
        }

    }

    /**
     * Receives typed text one key at a time, and delete requests separately.
     */
    public interface OnKeyBoardClickListener {
        void onClick(String keyboardCode);

        void onDelete();
    }

}
