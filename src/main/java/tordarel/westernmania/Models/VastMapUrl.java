/*
 * Holds three lists of ad URLs by reference; each getter returns null until its setter runs,
 * though Vast always sets all three.
 */
package tordarel.westernmania.Models;

import java.util.List;

public class VastMapUrl {
  private List<String> preRollAds;
  private List<String> midRollAds;
  private List<String> posRollAds;

  public List<String> getPreRollAds() {
    return preRollAds;
  }

  public void setPreRollAds(List<String> preRollAds) {
    this.preRollAds = preRollAds;
  }

  public List<String> getMidRollAds() {
    return midRollAds;
  }

  public void setMidRollAds(List<String> midRollAds) {
    this.midRollAds = midRollAds;
  }

  public List<String> getPosRollAds() {
    return posRollAds;
  }

  public void setPosRollAds(List<String> posRollAds) {
    this.posRollAds = posRollAds;
  }
}
