package CVS.news.details;

import CVS.modules.panels.news.data.NewsItem;
import CVS.modules.panels.news.data.StoryContent;

/**
 * Receives the outcome of one story load. DetailsPane calls exactly one of these per load, from
 * its background task.
 */
public interface ICallback {
    void onLoaded(NewsItem story, StoryContent content);

    void onError(NewsItem story, String message);
}
