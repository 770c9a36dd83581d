/*
 * Shows one NewsTable per news group of the controller's current NewsGroupIndex, with an "All" tab
 * first that combines every group. All tables share one PrintSettings and one HeaderColumnModel.
 * rebuildTabs releases the old tables before building new ones from currentResultsWindow, and
 * release frees them when the pane is no longer needed.
 */
package CVS.news.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;

import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import CVS.ComponentsV2.StyledScrollPane;

/**
* Tabbed wrapper, for the news components
*/
class NewsTabbedPane extends JTabbedPane {

	private PrintSettings settings;
	/**
	 * After a rebuild it also holds the combined table under the key "All".
	 */
	private Hashtable tablesByGroup; //map<String catName, NewsTable table>
	private HeaderColumnModel columnModel;
	private NewsTable allTable;

	final NewsSearchPanel2 controller;

	/**
	 * @param ctrl -
	 * @param settings
	 */
	public NewsTabbedPane(final NewsSearchPanel2 ctrl, PrintSettings settings) {
		// Tabs stay on one scrolling row instead of wrapping.
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		this.controller = Objects.requireNonNull(ctrl);
		this.settings = settings;
		tablesByGroup = new Hashtable();
		columnModel = new HeaderColumnModel();
	}

	/**
	 * Cleanup
	 */
	public void release() {
		Enumeration enumer = tablesByGroup.elements();
		while (enumer.hasMoreElements()) {
			NewsTable tbl = (NewsTable) enumer.nextElement();
			tbl.release();
		}
		tablesByGroup.clear();
		if (allTable != null) allTable.release();
	}

	/**
	 * (Re)builds the tab wrapper
	 */
	public void rebuildTabs() {
		removeAll();
		Enumeration enumer = tablesByGroup.elements();
		while (enumer.hasMoreElements()) {
			NewsTable tbl = (NewsTable) enumer.nextElement();
			tbl.release();
		}
		tablesByGroup.clear();
		// With no current results the pane is left empty.
		if (controller.currentResultsWindow != null) {
			enumer = controller.currentResultsWindow.getGroupNames();
			// "All" is added only when at least one group exists; the enumeration is fetched again
			// below because this loop uses it up.
			if (enumer.hasMoreElements()) {
				allTable = new NewsTable(controller, controller.currentResultsWindow, settings, columnModel);
				while (enumer.hasMoreElements()) {
					String group = (String) enumer.nextElement();
					allTable.addGroup(group);
				}
				tablesByGroup.put("All", allTable);
				addTab("All", new StyledScrollPane(allTable));
			}
			enumer = controller.currentResultsWindow.getGroupNames();
			while (enumer.hasMoreElements()) {
				String group = (String) enumer.nextElement();
				NewsTable tbl = new NewsTable(controller, controller.currentResultsWindow, settings, columnModel);
				tbl.addGroup(group);
				tablesByGroup.put(group, tbl);
				StyledScrollPane scp = new StyledScrollPane(tbl);
				// Group tabs always show a vertical scrollbar; the "All" tab keeps the default
				// policy.
				scp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				addTab(group, scp);
			}
		}

		// Tells change listeners that the selection may have moved after the tabs were replaced.
		fireStateChanged();
	}

	/**
	 * @return NewsTable of all items
	 */
	public NewsTable getAllTable() {
		return allTable;
	}

}
