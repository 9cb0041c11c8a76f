/*
 * Builds a VastMapUrl of pre-roll, mid-roll and post-roll ad URL lists from JSON arrays, and can
 * also read mid-roll timing from a fourth array. The four-argument constructor runs the
 * three-argument one first and then fills the timing fields. Without that fourth array, the timing
 * fields stay 0.
 */
package tordarel.westernmania.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Vast {
  private int firstMidRollTimeStamp;
  private int nextMidRollTimeStamp;
  private int midRollFrequency;

  public VastMapUrl vastMapUrl = null;

  public Vast(JSONArray preRoll, JSONArray midRoll, JSONArray posRoll, JSONArray interval) {
    this(preRoll, midRoll, posRoll);
    if (interval != null) {
      try {
        // Each entry must be an Integer object for the cast to work; the first two are divided by
        // 60, so 420 gives 7. An array with fewer than three entries throws JSONException, which
        // is printed and leaves the later fields at 0.
        firstMidRollTimeStamp = (int) interval.get(0) / 60;
        nextMidRollTimeStamp = (int) interval.get(1) / 60;
        midRollFrequency = (int) interval.get(2);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public Vast(JSONArray preRoll, JSONArray midRoll, JSONArray posRoll) {
    List<String> preRollList = new ArrayList<>();
    List<String> midRollList = new ArrayList<>();
    List<String> postRollList = new ArrayList<>();
    vastMapUrl = new VastMapUrl();

    if (preRoll != null) {
      for (int i = 0; i < preRoll.length(); i++) {
        try {
          // String.valueOf turns each element, including numbers or JSON null, into its text form.
          String url = String.valueOf(preRoll.get(i));
          preRollList.add(url);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    // The list is set even when the input array was null, so each list in the map is empty rather
    // than null.
    vastMapUrl.setPreRollAds(preRollList);

    if (midRoll != null) {
      for (int i = 0; i < midRoll.length(); i++) {
        try {
          String url = String.valueOf(midRoll.get(i));
          midRollList.add(url);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    vastMapUrl.setMidRollAds(midRollList);

    if (posRoll != null) {
      for (int i = 0; i < posRoll.length(); i++) {
        try {
          String url = String.valueOf(posRoll.get(i));
          postRollList.add(url);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    vastMapUrl.setPosRollAds(postRollList);
  }

  public VastMapUrl getVastMapUrl() {
    return vastMapUrl;
  }

  public int getFirstMidRollTimeStamp() {
    return firstMidRollTimeStamp;
  }

  public int getNextMidRollTimeStamp() {
    return nextMidRollTimeStamp;
  }

  public int getMidRollFrequency() {
    return midRollFrequency;
  }
}
