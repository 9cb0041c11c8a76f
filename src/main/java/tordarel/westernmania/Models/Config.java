/*
 * Parses a JSON configuration string into two ad-tag URL templates, a playlist URL, mid-roll
 * timing values and an autoplay flag. The two VAST getters pick a device identifier,
 * Utils.getAdvertisingId on matching devices and Utils.getDeviceID otherwise. They then substitute
 * that identifier and the content ID into the stored template.
 */
package tordarel.westernmania.Models;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import tordarel.westernmania.utils.Utils;

public class Config {
  private String debugVastURL;
  private boolean autoPlay = true;
  private String releaseVastURL;
  private String playListURL;
  private int firstMidRollTimeStamp;
  private int nextMidRollTimeStamp;
  private int midRollFrequency;

  final String AMAZON_FEATURE_FIRE_TV = "amazon.hardware.fire_tv";
  String AMAZON_MODEL = Build.MODEL;

  /**
   * A JSONException anywhere is only printed. Fields assigned before it keep their values, and the
   * rest stay at their Java defaults of null strings and zero ints, except autoPlay, which starts
   * true.
   */
  public Config(String dataString) {
    try {
      JSONObject object = new JSONObject(dataString);
      debugVastURL = object.has("debugVastURL") ? object.getString("debugVastURL") : "";
      releaseVastURL = object.has("releaseVastURL") ? object.getString("releaseVastURL") : "";
      playListURL = object.has("playListUrl") ? object.getString("playListUrl") : "";

      // The x and y values are divided by 60 with integer division, so 450 becomes 7; the defaults
      // 7 and 15 apply only when a key is absent and are stored without division.
      firstMidRollTimeStamp = object.has("x") ? object.getInt("x") / 60 : 7;
      nextMidRollTimeStamp = object.has("y") ? object.getInt("y") / 60 : 15;
      midRollFrequency = object.has("z") ? object.getInt("z") : 3;
      autoPlay = object.has("autoPlay") ? object.getBoolean("autoPlay") : true;

    } catch (JSONException e) {
      e.printStackTrace();
    }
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

  public void setFirstMidRollTimeStamp(int firstMidRollTimeStamp) {
    this.firstMidRollTimeStamp = firstMidRollTimeStamp;
  }

  public void setNextMidRollTimeStamp(int nextMidRollTimeStamp) {
    this.nextMidRollTimeStamp = nextMidRollTimeStamp;
  }

  public void setMidRollFrequency(int midRollFrequency) {
    this.midRollFrequency = midRollFrequency;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public String getPlayListURL() {
    return playListURL;
  }

  public void setPlayListURL(String playListURL) {
    this.playListURL = playListURL;
  }

  public String getDebugVastURL(Context context, String contentID) {
    String deviceID;
    // String.matches needs the whole model string to equal this pattern, not just contain it.
    if (AMAZON_MODEL.matches("AFTN")) {
      deviceID = Utils.getAdvertisingId(context);
    } else if (context.getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV))
      deviceID = Utils.getAdvertisingId(context);
    else {
      deviceID = Utils.getDeviceID(context);
    }
    // String.replace swaps every occurrence of each placeholder, so contentID "42" turns [MOVIE
    // ID] into 42; a null contentID becomes the text null.
    return debugVastURL.replace("[MOVIE ID]", String.valueOf(contentID))
        .replace("[DEVICE ID]", deviceID);
  }

  public String getReleaseVastURL(Context context, String contentID) {
    String deviceID;
    if (AMAZON_MODEL.matches("AFTN")) {
      deviceID = Utils.getAdvertisingId(context);
    } else if (context.getPackageManager().hasSystemFeature(AMAZON_FEATURE_FIRE_TV))
      deviceID = Utils.getAdvertisingId(context);
    else {
      deviceID = Utils.getDeviceID(context);
    }

    return releaseVastURL.replace("[MOVIE ID]", String.valueOf(contentID))
        .replace("[DEVICE ID]", deviceID);
  }

  @Override public String toString() {
    return String.format("Config: {debugVastURL: %s, releaseVastURL: %s", debugVastURL,
        releaseVastURL);
  }
}
