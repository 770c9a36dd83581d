/*
 * Holds the outcome of a news content load: either content or an error message, set by whichever
 * constructor is used; toString reports the error first if one is set.
 */
package CVS.chart.news;

public class LoadResult {

  private NewsContent content;
  private String error;

  public LoadResult(NewsContent content) {
    this.content = content;
  }

  public LoadResult(String error) {
    this.error = error;
  }

  public NewsContent getContent() {
    return content;
  }

  public String getError() {
    return error;
  }

  public String toString() {
    if (error != null) return "Error: " + error;
    if (content != null) return content.toString();
    return super.toString();
  }
}
