/*
 * Receives the outcome of a story details load: either the loaded content or an error message.
 */
package CVS.news.details;

import CVS.chart.news.NewsItem;
import CVS.chart.news.NewsContent;

public interface ICallback {
    void onLoaded(NewsItem story, NewsContent content);

    void onError(NewsItem story, String message);
}
