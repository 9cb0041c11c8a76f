/*
 * Holds a titled, ordered item list that callers fill through setItemList or addMovies and read by
 * position or by id.
 */
package tordarel.westernmania.Models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

  private String title;
  private ArrayList<Item> itemArrayList;

  public Category() {
    title = null;
    itemArrayList = new ArrayList<>();
  }

  public Category(String title) {
    this.title = title;
    itemArrayList = new ArrayList<>();
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ArrayList<Item> getItemArrayList() {
    return itemArrayList;
  }

  /**
   * Appends to the existing list rather than replacing it, so calling it twice keeps both batches.
   */
  public void setItemList(ArrayList<Item> mItemList) {
    this.itemArrayList.addAll(mItemList);
  }

  public void addMovies(ArrayList<MovieItem> mItemList) {
    this.itemArrayList.addAll(mItemList);
  }

  public Item getVideoAtIndex(int index) {
    return itemArrayList.get(index);
  }

  /**
   * Scans for the first item whose id matches without regard to case; returns 0 when nothing
   * matches, the same result as a match at the first position.
   */
  public int getIndexViaID(String id) {
    for (int i = 0; i < itemArrayList.size(); i++) {
      if (itemArrayList.get(i).getId().equalsIgnoreCase(id)) {
        return i;
      }
    }
    return 0;
  }

  public boolean isChannelCategory() {
    return TextUtils.equals(title, "More from Stormcast Cinema");
  }

  public int count() {
    return itemArrayList.size();
  }

  /**
   * Leaves the list field null, so count, getVideoAtIndex, getIndexViaID and the add methods must
   * not be called afterwards.
   */
  public void clear() {
    if (itemArrayList != null) {
      itemArrayList.clear();
      itemArrayList = null;
    }
  }
}
