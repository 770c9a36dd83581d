package CVS.chart.details;

import CVS.chart.news.NewsItem;
import CVS.util.MonitorTask;

/**
 * A task telling the owner's listener that a news item changed.
 */
class ItemChangeAction extends MonitorTask {
    /**
     * Runs on the NewsEventBus; ignored once the owner is released.
     */
    final ChartDataBinder owner;

    final NewsItem item;

    ItemChangeAction(ChartDataBinder owner, NewsItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void execute() {
        owner.notifyItemChanged(item);
    }
}
