package tordarel.westernmania.callbacks;

import tordarel.westernmania.Models.Item;

/**
 * Receives the item that gained focus in a row.
 */
public interface IItemFocusChangeListener {
    void onChange(Item item);
}
