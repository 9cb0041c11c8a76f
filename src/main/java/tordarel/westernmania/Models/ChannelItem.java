package tordarel.westernmania.Models;

/**
 * A card of the more-info row that opens another app, named by its package id.
 */
public class ChannelItem extends CellItem {

  private String channelId;

  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }
}
