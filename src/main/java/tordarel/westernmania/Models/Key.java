/*
 * Pairs a string key with an optional resource ID, where -1 marks no resource.
 */
package tordarel.westernmania.Models;

import androidx.annotation.Nullable;

public class Key {

  private String key;
  private int resourceID = -1;

  public Key(String key) {
    this.key = key;
  }

  public Key(String key, @Nullable int resourceID) {
    this.key = key;
    this.resourceID = resourceID;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public int getResourceID() {
    return resourceID;
  }

  public void setResourceID(int resourceID) {
    this.resourceID = resourceID;
  }

  /**
   * Only positive IDs count, so both the default -1 and 0 give false.
   */
  public boolean isIcon() {
    return resourceID > 0;
  }
}
