/*
 * Adds a description, HD and SD poster URLs, trivia and a video flag to the base Item; subclasses
 * override isVideo, so the flag only matters for plain cells.
 */
package tordarel.westernmania.Models;

public class CellItem extends Item {

  private String description;
  private String HDPosterUrl, SDPosterUrl;
  /**
   * Defaults to false; MovieItem and TVShowItem ignore it by returning fixed values from isVideo.
   */
  private boolean IsVideo = false;
  private String trivia;

  /**
   * The no-argument constructor leaves every string field null and the flag false.
   */
  public CellItem() {

  }

  public CellItem(String title, String bg) {
    super(title, bg);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getHDPosterUrl() {
    return HDPosterUrl;
  }

  public void setHDPosterUrl(String HDPosterUrl) {
    this.HDPosterUrl = HDPosterUrl;
  }

  public String getSDPosterUrl() {
    return SDPosterUrl;
  }

  public void setSDPosterUrl(String SDPosterUrl) {
    this.SDPosterUrl = SDPosterUrl;
  }

  public void setTrivia(String trivia) {
    this.trivia = trivia;
  }

  public boolean isVideo() {
    return IsVideo;
  }

  public void setVideo(boolean video) {
    IsVideo = video;
  }
}
