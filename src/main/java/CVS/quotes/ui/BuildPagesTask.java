package CVS.quotes.ui;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Enumeration;

/**
 * Rebuilds the tabs of a quote pages window on the event thread: one QuotesPanel per quote page,
 * in the saved page order, with the saved active page selected and its quotes subscribed.
 */
class BuildPagesTask extends RunnableTask {

	final QuotesPagesPane host;

	BuildPagesTask(QuotesPagesPane host) {
		super();
		if (host==null) {
			throw new NullPointerException();
		}
		this.host = host;
	}

	@Override
	public void execute() {
		QuotesPagesPane h = this.host;
		// Nothing to build once the pane is closed.
		if (h.tabbedPane==null || h.canClose()) {
			return;
		}
		h.updatingSelection = true;
		try {
			Enumeration enumeration = h.tabsByName.elements();
			while (enumeration.hasMoreElements()) {
				((QuotesPanel)enumeration.nextElement()).dispose();
			}
			h.tabsByName.clear();
			h.tabbedPane.removeAll();

			ObjectListView pages = QuotePagesLoader.loadQuotePages(false);
			if (pages==null) {
				return;
			}
			ObjectList ordered = orderPages(pages);
			for (int i=0;i<ordered.size();i++) {
				QuotePageEntry entry = (QuotePageEntry)ordered.get(i);
				if (entry.getFile()==null) {
					continue;
				}
				QuotesPanel panel = new QuotesPanel(h, h.modelListener, entry, h.painter, h.highlighter, h.fontSource, h.toolbar);
				// The component name is the page name that the settings store the order under.
				panel.setName(entry.getName());
				String title = Messages.getMessage("QuotePages", entry.getName());
				h.tabsByName.put(title, panel);
				h.tabbedPane.addTab(title, panel);
			}
			h.applyPreferences(h.preferences);

			String active = h.settings.getActivePage();
			for (int i=0;i<h.tabbedPane.getTabCount();i++) {
				QuotesPanel panel = (QuotesPanel)h.tabsByName.get(h.tabbedPane.getTitleAt(i));
				if (panel!=null && panel.getName().equals(active)) {
					h.tabbedPane.setSelectedIndex(i);
					break;
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, this.getClass(), "Build quote pages");
		} finally {
			h.updatingSelection = false;
		}
		h.setTabHighlight(true);
	}

	/**
	 * Pages with a saved index come first, by that index; the others follow in load order.
	 */
	private ObjectList orderPages(ObjectListView pages) {
		ObjectList ordered = new ObjectList(pages.size());
		ObjectList unordered = new ObjectList();
		for (int i=0;i<pages.size();i++) {
			QuotePageEntry entry = (QuotePageEntry)pages.get(i);
			int index = this.host.settings.getPageIndex(entry.getName());
			if (index<0) {
				unordered.add(entry);
				continue;
			}
			int at = 0;
			while (at<ordered.size() && this.host.settings.getPageIndex(((QuotePageEntry)ordered.get(at)).getName())<=index) {
				at++;
			}
			ordered.insert(entry, at);
		}
		ordered.addAll(unordered.getView());
		return ordered;
	}
}
