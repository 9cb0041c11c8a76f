/*
 * Plain mutable holder of an id, a title and a background. Its fields are protected, so subclasses
 * can read them directly. Neither constructor sets id, which stays null until setId is called.
 */
package tordarel.westernmania.Models;

import java.io.Serializable;

/**
 * Base of every card the rows show. Serializable, since categories and intents carry items.
 */
public class Item implements Serializable {

  protected String id;
  protected String title;
  protected String background;

  public Item() {
  }

  /**
   * Only the title and background are set here. The id is left null.
   */
  public Item(String title, String background) {
    this.title = title;
    this.background = background;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getBackground() {
    return background;
  }

  public void setBackground(String background) {
    this.background = background;
  }
}
