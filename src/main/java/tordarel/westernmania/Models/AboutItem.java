/*
 * Extends the base Item with an optional icon string, which stays null until setIcon is called.
 */
package tordarel.westernmania.Models;

public class AboutItem extends Item {

  private String icon;

  public AboutItem(String title, String bg) {
    super(title, bg);
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }
}
