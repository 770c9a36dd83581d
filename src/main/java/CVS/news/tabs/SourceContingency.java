package CVS.news.tabs;

import java.util.LinkedHashSet;

/**
 * Builds the tabs of a news tabbed pane from their configurations; run on the Swing thread.
 */
class SourceContingency implements Runnable {
	private final NewsTabbedPane pane;
	private final LinkedHashSet categories;

	SourceContingency(NewsTabbedPane pane, LinkedHashSet categories) {
		this.pane = pane;
		this.categories = categories;
	}

	@Override
	public void run() {
		pane.buildTabs(categories);
	}
}
