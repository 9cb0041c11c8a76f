/*
 * Extends the cell model with release date, content type, length, director, per-quality stream
 * arrays, series and episode text, and a hero image URL. It always reports itself as a video. Its
 * type checks and toString read ContentType, which must be set first.
 */
package tordarel.westernmania.Models;

public class MovieItem extends CellItem {

  private String releaseDate;
  private String ContentType;

  private String length;
  private String Director;
  private String[] StreamQualities;
  private Integer[] StreamBitrates;
  private String[] StreamUrls;

  private String episodes;
  private String tvHeroUrl;

  public MovieItem() {

  }

  public MovieItem(String title, String bg) {
    super(title, bg);
  }

  public String getReleaseDate() {
    return releaseDate;
  }

  public void setReleaseDate(String releaseDate) {
    this.releaseDate = releaseDate;
  }

  public String getContentType() {
    return ContentType;
  }

  public void setContentType(String contentType) {
    ContentType = contentType;
  }

  /**
   * Throws NullPointerException if setContentType was never called or was given null; the
   * comparison ignores case, so "Movie" also matches.
   */
  public boolean isMovie() {
    return ContentType.equalsIgnoreCase("movie");
  }

  public boolean isTVShow() {
    return ContentType.equalsIgnoreCase("series");
  }

  public String getLength() {
    return length;
  }

  public void setLength(String length) {
    this.length = length;
  }

  public String getDirector() {
    return Director;
  }

  public void setDirector(String director) {
    this.Director = director;
  }

  public String[] getStreamQualities() {
    return StreamQualities;
  }

  /**
   * The array is stored by reference, so later changes made by the caller show through the getter;
   * the bitrate and URL setters work the same way.
   */
  public void setStreamQualities(String[] streamQualities) {
    this.StreamQualities = streamQualities;
  }

  public Integer[] getStreamBitrates() {
    return StreamBitrates;
  }

  public void setStreamBitrates(Integer[] streamBitrates) {
    StreamBitrates = streamBitrates;
  }

  public String[] getStreamUrls() {
    return StreamUrls;
  }

  public void setStreamUrls(String[] streamUrls) {
    StreamUrls = streamUrls;
  }

  /**
   * Always true, whatever value setVideo stored in the parent.
   */
  @Override public boolean isVideo() {
    return true;
  }

  private String seriesName;

  public void setSeriesName(String seriesName) {
    this.seriesName = seriesName;
  }

  public String getSeriesName() {
    return seriesName;
  }

  /**
   * Calls isMovie and isTVShow, so it needs ContentType set as they do; id, title and background
   * are fields of the base Item.
   */
  @Override public String toString() {
    return "MovieItem {"
        + "id="
        + id
        + "isMovie = "
        + isMovie()
        + "isSeries = "
        + isTVShow()
        + ", title='"
        + title
        + "'"
        + ", backgroundImageUrl='"
        + background
        + "'"
        + ", cardImageUrl='"
        + getHDPosterUrl()
        + "'"
        + '}';
  }

  public void setEpisodes(String episodes) {
    this.episodes = episodes;
  }

  public String getEpisodes() {
    return episodes;
  }

  public String getTvHeroUrl() {
    return tvHeroUrl;
  }

  public void setTvHeroUrl(String tvHeroUrl) {
    this.tvHeroUrl = tvHeroUrl;
  }
}
