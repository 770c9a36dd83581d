package CVS.chart.news;

import java.util.HashMap;

/** The news item of a news stream. */
public class NewsItem {

  /**
   * The request of the owning stream; NewsApi2.load uses it to find that stream.
   */
  private NewsRequest streamKey;
  private long startTime;
  private String title;
  private String body;
  private long endTime;
  private ContentKind kind;
  private String category;
  private String image;
  private String link;
  private HashMap extras;

  /**
   * Callers must keep this order: endTime comes after body, and link comes before image.
   */
  public NewsItem(
      NewsRequest streamKey,
      long startTime,
      String title,
      String body,
      long endTime,
      ContentKind kind,
      String category,
      String link,
      String image,
      HashMap extras) {
    this.streamKey = streamKey;
    this.startTime = startTime;
    this.title = title;
    this.body = body;
    this.kind = kind;
    this.category = category;
    this.link = link;
    this.image = image;
    this.extras = extras;
    this.endTime = endTime;
  }

  public String toString() {
    // An item with no title falls back to the default object text.
    return title != null ? title : super.toString();
  }

  /**
   * Gets the request of the stream the item belongs to.
   *
   * @return the request of the stream the item belongs to.
   */
  public NewsRequest getStreamKey() {
    return streamKey;
  }

  /**
   * Gets start time of the news item.
   *
   * @return the start time of the news item.
   */
  public long getStartTime() {
    return startTime;
  }

  /**
   * Gets the title of the news item.
   *
   * @return the title of the news item.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Gets the body of the news item.
   *
   * @return the body of the news item.
   */
  public String getBody() {
    return body;
  }

  /**
   * NewsCache.findItems filters by this end time and expects the item list to ascend in it.
   */
  public long getEndTime() {
    return endTime;
  }
}
