/*
 * Shows one column's values for the dropdown and rebuilds them on refreshItems. The list sits in a
 * JRootPane whose glass pane is the LoadingOverlay, so the overlay can cover the list while values
 * load. refreshItems collects the column's currently selected literals, narrows the data rows to
 * those passing every other condition, takes the distinct values, and hands a new model to
 * FilterLoadingCallback on the event queue.
 */
package CVS.G.condition.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.ValueExtractor;
import CVS.G.f.c.expression.FilterCondition;
import CVS.G.f.c.expression.Variable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JRootPane;
import javax.swing.JScrollPane;

class FilterListPanel extends ComponentPanel {
	private FilterManager filterOwner;
	FilterList list;
	private JScrollPane scrollPane;
	LoadingOverlay overlay;
	final FilterDropdown dropdown;

	public FilterListPanel(FilterDropdown dropdown, FilterManager f) {
		super();
		Objects.requireNonNull(dropdown);
		this.dropdown = dropdown;
		filterOwner = f;
		list = new FilterList(dropdown, this, f);
		scrollPane = new JScrollPane(list);
		scrollPane.setMinimumSize(new Dimension(180, 200));

		overlay = new LoadingOverlay();
		JRootPane rootPane = new JRootPane();
		rootPane.setMinimumSize(new Dimension(180, 200));
		rootPane.setContentPane(scrollPane);
		rootPane.setGlassPane(overlay);

		setLayout(new BorderLayout(5, 5));
		add(rootPane, BorderLayout.CENTER);
	}

	void refreshItems(String filterText) {
		FilterCondition sf = filterOwner.getFilters().findSelectedComponent(filterText);
		Vector selectedValues = new Vector();
		// With no condition on this column, nothing is pre-checked.
		if (sf != null) selectedValues = sf.getLiterals();
		list.setFilterText(filterText);

		Variable variable = filterOwner.getAttributes().getFilter(filterText);
		Iterable data = filterOwner.getAttributes().getItems();
		if (data != null) {
			// A separate manager holding every known variable evaluates only the other conditions,
			// so the list offers values still reachable under them; e.g. with a filter on another
			// column, only rows passing it contribute values.
			CVS.G.filter.manager.FilterManager fc = new CVS.G.filter.manager.FilterManager();
			try {
				for (String name : (Vector<String>) filterOwner.getAttributes().getFilterNames())
					fc.getContext().addFilter(name, filterOwner.getAttributes().getFilterType(name));
				// apply only the conditions that do not use this variable
				Iterator iter = filterOwner.getFilters().iterateComponents();
				while (iter.hasNext()) {
					FilterCondition condition = (FilterCondition) iter.next();
					if (!condition.hasVariable(variable.getName())) fc.addComponent(condition);
				}
				if (fc.countFilters() == 0)
					fc.setExpressionText("none");
				Vector filtered = new Vector();
				ValueExtractor evaluator = filterOwner.getEvaluator();
				for (Object obj : data) {
					if (fc.matchesWithResolver(obj, evaluator)) filtered.addElement(obj);
				}
				data = filtered;
			} catch (Throwable t) {
				// on failure the unfiltered values are used
			}
			// Released after the try, whether or not filtering succeeded.
			fc.release();
		}
		Vector uniqueData = filterOwner.getAttributes().getDistinctValues(filterText, data);
		FilterListModel model = new FilterListModel(dropdown, variable, uniqueData, selectedValues);
		// The font is reset to the plain default on each refresh.
		list.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		SwingUtils.invokeLater(new FilterLoadingCallback(dropdown, model, list));
	}
}
