/*
 * Loads a news story's details as soon as it is built by posting a DetailsLoadTask to the news
 * event bus. That task calls loadDetails, which fetches through NewsApi2 and reports one outcome
 * to the callback. dispose clears the story and callback, so a load that has not yet read them
 * does nothing.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsEventBus;
import CVS.chart.news.NewsItem;
import CVS.chart.news.NewsApi2;
import CVS.chart.news.LoadResult;

class DetailsPane extends ComponentPanel {
    private NewsItem story;
    private ICallback callback;

    public DetailsPane(NewsItem story, DetailsStyle style, ICallback callback) {
        this.story = story;
        this.callback = callback;
        NewsEventBus.getInstance().post(new DetailsLoadTask(this));
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        story = null;
        callback = null;
        super.dispose();
    }

    final void loadDetails() {
        // Each field is read once into a local, so a dispose that clears the fields midway cannot
        // turn a later read into null.
        ICallback callback = this.callback;
        if (callback == null) {
            return;
        }
        NewsItem story = this.story;
        if (story != null) {
            LoadResult result = NewsApi2.getInstance().load(story);
            // Any result with non-null content counts as success; every other result goes to
            // onError with its error text.
            if (result.getContent() != null) {
                callback.onLoaded(story, result.getContent());
            } else {
                callback.onError(story, result.getError());
            }
        }
    }
}
