/*
 * Groups episode MovieItems under one cell that always reports itself as not a video.
 */
package tordarel.westernmania.Models;

import java.util.ArrayList;

public class TVShowItem extends CellItem {

  private ArrayList<MovieItem> mMovieItems = new ArrayList<>();

  public TVShowItem() {
  }

  public TVShowItem(String title, String bg) {
    super(title, bg);
  }

  @Override public boolean isVideo() {
    return false;
  }

  public ArrayList<MovieItem> getMovieItems() {
    return mMovieItems;
  }

  /**
   * Replaces the list reference rather than copying it; passing null makes getEpisodeCount throw.
   */
  public void setMovieItems(ArrayList<MovieItem> mMovieItems) {
    this.mMovieItems = mMovieItems;
  }

  public int getEpisodeCount() {
    return mMovieItems.size();
  }
}
