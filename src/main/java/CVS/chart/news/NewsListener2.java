package CVS.chart.news;

/**
 * Implement interface <b>NewsListener2</b> to receive notifications about new news items.
 * The class is used with {@code ChartNewsService} after a request for news is made.
 */
public interface NewsListener2
{
	/**
	 * This event is sent when a new news item arrived.
	 *
	 * @param item New news item.
	 */
	void onNewsItem(NewsItem item);
}
