/*
 * Builds a vertical stack of filter controls from a ValueSet and turns the user's choices back
 * into a ValueSet. setFilters builds rows from one set and then applies the selections held in a
 * second set. Date lists, number lists, day-by-day date ranges and stepped numeric ranges become
 * range panels; tree entries become an issuer/series combo pair. Each control is stored under its
 * item name in rangeControls or comboControls, and getFilters reads them back using the second
 * set's items of the same name as type templates. Range selections go to a DelayedNotifier, and
 * color rules can tint issuer or series entries.
 */
package CVS.q.j.price;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.matching.ComparatorFactory;
import CVS.ComponentsV2.matching.RangeTextPanel;
import CVS.ComponentsV2.matching.ValueAdapter;
import CVS.collections.ObjectListView;
import CVS.i18n.Translations;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.LongStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FiltersPane extends TransparentPanel {
	private ValueSet initial;
	private ValueSet current;

	private TransparentPanel rowsPanel;
	/**
	 * Item name to RangeTextPanel, for every row except the tree rows.
	 */
	private Map rangeControls;
	/**
	 * Item name to the ComponentsContingency holding the issuer and series combos; the queries and
	 * color methods below look it up by the fixed key "issuers".
	 */
	Map comboControls;
	Map seriesColors;
	/**
	 * Label to Color, filled by FilterCellRenderer as it draws colored entries.
	 */
	Map colorIcons;
	/**
	 * Registered as selection listener on every range panel, so choices reach the Refreshable
	 * given to the constructor; released and set to null in destroy.
	 */
	DelayedNotifier dataSource;
	
	/**
	 * initPanels must run before buildLayout, which adds rowsPanel to this panel.
	 */
	public FiltersPane(Refreshable s) {
		initPanels(s);
		buildLayout();
	}

	@Override
	public void destroy() {
		// Teardown runs only when canClose() is false. Afterwards rangeControls and comboControls
		// are null, so getFilters returns null and updateIssuerSeries and applyColors return at
		// once.
		if (canClose())
			return;
		super.destroy();
		clear();
		if (dataSource != null) {
			dataSource.release();
			dataSource = null;
		}
		rangeControls = null;
		comboControls = null;
	}

	/**
	 * Destroys each range panel and resets each combo set before emptying the maps. A rebuild
	 * through addRows therefore starts with no controls and no stale names; colorIcons and
	 * seriesColors are emptied too.
	 */
	public void clear() {
		if (rowsPanel != null) {
			rowsPanel.removeAll();
		}
		if (rangeControls != null) {
			Iterator series = rangeControls.values().iterator();
			while(series.hasNext())
				((RangeTextPanel)series.next()).destroy();
			rangeControls.clear();
		}

		if (comboControls != null) {
			Iterator cp = comboControls.values().iterator();
			while(cp.hasNext()) {
				ComponentsContingency tc = (ComponentsContingency)cp.next();
				tc.reset();
			}
			comboControls.clear();
		}
		if (colorIcons != null) {
			colorIcons.clear();
		}
		if (seriesColors != null)
			seriesColors.clear();
	}

	void initPanels(Refreshable s) {
		rowsPanel = new TransparentPanel();
		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.PAGE_AXIS));
		dataSource = new DelayedNotifier(s);
		rangeControls = new HashMap();
		comboControls = new HashMap();
		colorIcons = new HashMap();
		seriesColors = new HashMap();
	}

	private void buildLayout() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(rowsPanel);
		add(Box.createVerticalGlue());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * The first set decides which rows exist and is kept as initial. The second is kept as
	 * current, gives the starting selections and later serves as template for getFilters. A
	 * failure is reported and leaves whatever rows were built so far.
	 */
	public void setFilters(ValueSet vs, ValueSet initialVs) {
		try {
			initial = vs;
			addRows(vs);
			current = initialVs;
			restoreSelections(initialVs);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CVSFiltersPane.setFilters() - ");
		}
	}

	private void addRows(ValueSet vs) {
		clear();
		LabeledValue[] items = vs.getItems();
		if (items == null)
			return;
		for(LabeledValue value : items) {
			if (value instanceof OptionArrayValue)
				addDiscreteRow(value);
			else if (value instanceof VectorValue)
				addDoubleRow(value);
			else if (value instanceof PairValue)
				addDateRangeRow(value);
			else if (value instanceof Quote)
				addNumericRangeRow(value);
			// A 10 pixel gap follows every non-tree item, including items of other types and items
			// whose row was skipped for null data.
			rowsPanel.add(Box.createVerticalStrut(10));
		}
		// Tree items are handled in a second pass, so the issuer and series combos always sit
		// below all range rows.
		for(LabeledValue value : items) {
			if (value instanceof TreeValue)
				addIssuerRow(value);
		}
	}

	private void addIssuerRow(LabeledValue v) {
		TreeValue tree = (TreeValue)v;
		TreeNode2[] children = tree.getChildren();
		if (children == null)
			return;
		String label = tree.getLabel();
		JPanel row = createIssuerRow(v.getName(), label, children);
		rowsPanel.add(row);
	}

	private void addNumericRangeRow(LabeledValue v) {
		String label = v.getLabel();
		Quote range = (Quote)v;
		// The Quote is read as a range: bid is the low end, ask the high end and last the step.
		double tickSize = range.getLast();
		Double from = range.getBid();
		Double to = range.getAsk();
		if (from == null || to == null)
			return;
		// For example, 1.0 to 2.0 with step 0.25 gives count 4 and five values from 1.0 to 2.0. A
		// span the step does not divide evenly is truncated, so 0 to 1 with step 0.3 stops near
		// 0.9.
		int count = (int)((to - from)/tickSize);
		List items = DoubleStream.iterate(from, d -> d + tickSize).limit(count + 1).boxed().collect(Collectors.toList());
		JPanel row = createNumericRow(v.getName(), label, items, ComparatorFactory.numericStrategy());
		rowsPanel.add(row);
	}

	private void addDiscreteRow(LabeledValue v) {
		String label = v.getLabel();
		DateTime[] options = ((OptionArrayValue)v).getOptions();
		if (options == null)
			return;
		JPanel row = createDateRow(v.getName(), label, Arrays.asList(options));
		rowsPanel.add(row);
	}

	private void addDoubleRow(LabeledValue v) {
		String label = v.getLabel();
		double[] arr = ((VectorValue)v).getValues();
		if (arr == null)
			return;
		List values = Arrays.stream(arr).boxed().collect(Collectors.toList());
		JPanel row = createNumericRow(v.getName(), label, values, ComparatorFactory.numericStrategy());
		rowsPanel.add(row);
	}

	private void addDateRangeRow(LabeledValue v) {
		String label = v.getLabel();
		PairValue p = (PairValue)v;
		DateTime from = p.getFirst();
		DateTime to = p.getSecond();
		if (from == null || to == null)
			return;
		// The day count uses the absolute gap and drops any partial day, then generates that many
		// plus one dates, stepping forward one day at a time from the first value. Two dates three
		// and a half days apart give four entries.
		long delta = Math.abs(from.getMillis() - to.getMillis());
		int dayMillis = 86400000;
		int days = (int)(delta/dayMillis);
		List values = LongStream.iterate(from.getMillis(), d -> d + dayMillis).limit(days + 1).boxed().map(d -> new DateTime(d.longValue())).collect(Collectors.toList());
		JPanel row = createDateRow(v.getName(), label, values);
		rowsPanel.add(row);
	}

	/**
	 * Unlike addRows, tree items are handled in this same pass; items whose name has no control
	 * are skipped.
	 */
	private void restoreSelections(ValueSet vs) {
		LabeledValue[] items = vs.getItems();
		if (items == null)
			return;
		for(LabeledValue value : items) {
			if (value instanceof OptionArrayValue)
				restoreDiscreteRange(value);
			else if (value instanceof VectorValue)
				restoreDoubleRange(value);
			else if (value instanceof PairValue)
				restoreDateRange(value);
			else if (value instanceof Quote)
				restoreNumericRange(value);
			else if (value instanceof TreeValue)
				restoreIssuerSelection(value);
		}
	}

	private void restoreIssuerSelection(LabeledValue v) {
		TreeValue value = (TreeValue)v;
		ComponentsContingency tc = (ComponentsContingency)comboControls.get(v.getName());
		if (tc == null)
			return;
		JComboBox issuerCP = tc.getIssuerCombo();
		JComboBox seriesCP = tc.getSeriesCombo();
		// Exactly one child means a single issuer was chosen, so its key is looked up in the
		// issuer combo and selected. seriesArray ends as the leaves of the last entry visited,
		// which is the matched one when a match exists. More than one child resets both combos to
		// their first entry, and no children leaves them unchanged.
		if (value.getChildren().length == 1) {
			TreeNode2 selectedIssuer = value.getChildren()[0];
			ComboBoxModel issuerModel = issuerCP.getModel();
			LeafNode[] seriesArray = new LeafNode[0];
			for(int i=0; i<issuerModel.getSize(); i++) {
				TreeNode2 curr = (TreeNode2)issuerModel.getElementAt(i);
				seriesArray = curr.getChildren();
				if (curr.getKey().equals(selectedIssuer.getKey())) {
					issuerCP.setSelectedIndex(i);
					break;
				}
			}
			populateSeriesCombo(selectedIssuer, seriesArray, seriesCP);
			
		} else if (value.getChildren().length > 1) {
			issuerCP.setSelectedIndex(0);
			seriesCP.setSelectedIndex(0);
		}
	}

	private void restoreNumericRange(LabeledValue v) {
		Quote range = (Quote)v;
		Double from = range.getBid();
		Double to = range.getAsk();
		if (from == null || to == null)
			return;
		if (rangeControls.containsKey(range.getName())) {
			RangeTextPanel panel = (RangeTextPanel)rangeControls.get(v.getName());
			panel.setLowerValue(from);
			panel.setUpperValue(to);
		}
	}

	private void restoreDateRange(LabeledValue v) {
		PairValue p = (PairValue)v;
		DateTime from = p.getFirst();
		DateTime to = p.getSecond();
		if (from == null || to == null)
			return;
		if (rangeControls.containsKey(p.getName())) {
			RangeTextPanel panel = (RangeTextPanel)rangeControls.get(v.getName());
			panel.setLowerValue(from);
			panel.setUpperValue(to);
		}
	}

	private void restoreDoubleRange(LabeledValue v) {
		VectorValue vector = (VectorValue)v;
		double[] arr = vector.getValues();
		if (arr == null || arr.length == 0)
			return;
		// Only the first and last values become the bounds, so the array is taken to be in order;
		// an empty array leaves the panel as it is.
		if (rangeControls.containsKey(vector.getName())) {
			RangeTextPanel panel = (RangeTextPanel)rangeControls.get(v.getName());
			panel.setLowerValue(Double.valueOf(arr[0]));
			panel.setUpperValue(Double.valueOf(arr[arr.length - 1]));
		}
	}

	private void restoreDiscreteRange(LabeledValue v) {
		OptionArrayValue option = (OptionArrayValue)v;
		DateTime[] arr = option.getOptions();
		if (arr == null || arr.length == 0)
			return;
		if (rangeControls.containsKey(option.getName())) {
			RangeTextPanel panel = (RangeTextPanel)rangeControls.get(v.getName());
			panel.setLowerValue(arr[0]);
			panel.setUpperValue(arr[arr.length - 1]);
		}
	}

	private JPanel createNumericRow(String id, String label, List values, ValueAdapter cmp) {
		JLabel lb = createLabel(label);
		RangeTextPanel panel = new RangeTextPanel(values, cmp);
		panel.setFont(getFont());
		panel.setBackground(getBackground());
		panel.setForeground(getForeground());
		panel.addSelectionListener(dataSource);
		rangeControls.put(id, panel);
		// With gridx fixed at 0 and the default relative gridy, the label sits above the range
		// panel, both stretched across the row width.
		GridBagConstraints c = createLabelConstraints();
		ComponentPanel row = new TransparentPanel();
		row.setLayout(new GridBagLayout());
		row.add(lb, c);
		row.add(panel, c);
		return row;
	}

	private JPanel createDateRow(String id, String label, List values) {
		JLabel lb = createLabel(label);
		RangeTextPanel panel = ComparatorFactory.createDistanceSorter(values);
		panel.setFont(getFont());
		panel.setBackground(getBackground());
		panel.setForeground(getForeground());
		// Dates are shown through PatternDateFormat's shared format rather than DateTime's own
		// text.
		panel.setTextConverter((Function<DateTime, String>) date -> {
			return PatternDateFormat.getDateFormat().format(date);
		});
		panel.addSelectionListener(dataSource);
		rangeControls.put(id, panel);
		GridBagConstraints c = createLabelConstraints();
		ComponentPanel row = new TransparentPanel();
		row.setLayout(new GridBagLayout());
		row.add(lb, c);
		row.add(panel, c);
		return row;
	}

	private JPanel createIssuerRow(String id, String label, TreeNode2[] children) {
		JLabel lb = createLabel(label);
		JLabel seriesLb = createLabel(Translations.getMessage("General", "id_series"));
		ComponentsContingency tc = new ComponentsContingency(this, children);
		tc.applyFont(getFont());
		comboControls.put(id, tc);
		ComponentPanel row = new TransparentPanel();
		// A 2 by 2 grid: the issuer and series captions on top, their combos beneath.
		row.setLayout(new GridLayout(2, 2, 5, 0));
		row.add(lb);
		row.add(seriesLb);
		row.add(tc.getIssuerCombo());
		row.add(tc.getSeriesCombo());
		return row;
	}

	private JLabel createLabel(String txt) {
		JLabel lb = new JLabel(txt);
		lb.setFont(getFont());
		lb.setBackground(getBackground());
		lb.setForeground(getForeground());
		return lb;
	}

	/**
	 * The model is rebuilt with a translated "all series" entry ahead of the given leaves. A
	 * single child with a non-empty key is selected. A single child with an empty key keeps the
	 * DefaultComboBoxModel default, the first item, and more children select index 0 explicitly.
	 */
	private void populateSeriesCombo(TreeNode2 issuer, LeafNode[] series, JComboBox seriesCombo) {
		List nodes = new ArrayList();
		nodes.add(new LeafNode("all series", Translations.getMessage("General", "id_all_series")));
		nodes.addAll(Arrays.asList(series));
		LeafNode[] arr = (LeafNode[])nodes.toArray(new LeafNode[nodes.size()]);
		seriesCombo.setModel(new DefaultComboBoxModel(arr));
		if (issuer.getChildren().length == 1) {
			LeafNode sn = issuer.getChildren()[0];
			if (!sn.getKey().isEmpty())
				seriesCombo.setSelectedItem(sn);
		} else {
			seriesCombo.setSelectedIndex(0);
		}
	}

	public ValueSet getFilters() {
		// Returns null until setFilters has supplied current, and after destroy. Items in the
		// result follow map iteration order, not the order of the template set.
		if (rangeControls == null || current == null)
			return null;
		List filters = new ArrayList();
		Set entries = rangeControls.entrySet();
		Iterator it = entries.iterator();
		while(it.hasNext()) {
			Map.Entry series = (Map.Entry)it.next();
			String key = (String)series.getKey();
			RangeTextPanel panel = (RangeTextPanel)series.getValue();
			// A control with no current item of the same name is left out of the result.
			Optional op = Arrays.stream(current.getItems()).filter(lv -> lv.getName().equals(key)).findAny();
			if (op.isPresent()) {
				LabeledValue template = (LabeledValue)op.get();
				String name = template.getName();
				// Option and vector items keep every value the panel still lists. Pair and Quote
				// items keep only its first and last values, and the Quote also reuses the
				// template's step from getLast().
				if (template instanceof OptionArrayValue) {
					List rv = panel.getItems();
					DateTime[] arr = (DateTime[])rv.toArray(new DateTime[rv.size()]);
					filters.add(new OptionArrayValue(name, arr));
				} else if (template instanceof PairValue) {
					List values = panel.getItems();
					DateTime from = (DateTime)values.get(0);
					DateTime last = (DateTime)values.get(values.size() - 1);
					filters.add(new PairValue(name, from, last));
				} else if (template instanceof VectorValue) {
					List<Double> values = panel.getItems();
					double[] arr = values.stream().mapToDouble(d -> d.doubleValue()).toArray();
					filters.add(new VectorValue(name, arr));
				} else if (template instanceof Quote) {
					List values = panel.getItems();
					Quote range = (Quote)template;
					Double from = (Double)values.get(0);
					Double last = (Double)values.get(values.size() - 1);
					filters.add(new Quote(name, from.doubleValue(), last.doubleValue(), range.getLast())); 
				}
			}
		}
		Set contingencyEntries = comboControls.entrySet();
		Iterator ccst = contingencyEntries.iterator();
		while(ccst.hasNext()) {
			Map.Entry entry = (Map.Entry)ccst.next();
			String key = (String)entry.getKey();
			ComponentsContingency tc = (ComponentsContingency)entry.getValue();
			Optional op = Arrays.stream(current.getItems()).filter(lv -> lv.getName().equals(key)).findAny();
			if (op.isPresent()) {
				LabeledValue template = (LabeledValue)op.get();
				if (template instanceof TreeValue) {
					JComboBox issuerCp = tc.getIssuerCombo();
					TreeNode2 selectedIssuer = (TreeNode2)issuerCp.getItemAt(issuerCp.getSelectedIndex());
					TreeNode2[] nodes = new TreeNode2[0];
					// The all-issuers choice expands to every issuer node of the initial set's
					// item with this name, or to none if that item is missing. Otherwise the
					// chosen issuer is copied with all its leaves when the series combo is on "all
					// series", or with just the chosen leaf.
					if (selectedIssuer.getKey() == "all issuers") {
						Optional op1 = Arrays.stream(initial.getItems()).filter(lv -> lv.getName().equals(key)).findAny();
						if (op1.isPresent())
							nodes = ((TreeValue)op1.get()).getChildren();
					} else {
						JComboBox seriesCp = tc.getSeriesCombo();
						LeafNode selectedSeries = (LeafNode)seriesCp.getItemAt(seriesCp.getSelectedIndex());
						LeafNode[] children = selectedSeries.getKey() == "all series" ? selectedIssuer.getChildren() : new LeafNode[] { selectedSeries };
						TreeNode2 selection = selectedIssuer.withChildren(children);
						nodes = new TreeNode2[] { selection };
					}
					filters.add(new TreeValue(template.getName(), nodes));
				}
			}
		}
		
		LabeledValue[] items = (LabeledValue[])filters.toArray(new LabeledValue[filters.size()]);
		return new ValueSet(items);
	}

	public boolean isAllIssuers() {
		try {
			// This and the two queries below look only at the "issuers" combo set; with no such
			// set, or when anything throws (after reporting it), they answer true.
			ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
			if (tc == null)
				return true;
			JComboBox cp = tc.getIssuerCombo();
			TreeNode2 selectedIssuer = (TreeNode2)cp.getItemAt(cp.getSelectedIndex());
			return selectedIssuer.getKey().equals("all issuers");
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
		return true;
	}

	public boolean isAllSeries() {
		try {
			ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
			if (tc == null)
				return true;
			JComboBox cp = tc.getSeriesCombo();
			LeafNode selectedSeries = (LeafNode)cp.getItemAt(cp.getSelectedIndex());
			return selectedSeries.getKey().equals("all series");
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
		return true;
	}

	public boolean isSeriesUnselected() {
		try {
			ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
			if (tc == null)
				return true;
			JComboBox cp = tc.getSeriesCombo();
			if (cp == null)
				return true;
			// Answers false as soon as the model holds an entry whose key is neither empty nor
			// "all series", so a model holding only those placeholders counts as unselected.
			DefaultComboBoxModel model = (DefaultComboBoxModel)cp.getModel();
			for(int i=0; i<model.getSize(); i++) {
				LeafNode series = (LeafNode)model.getElementAt(i);
				boolean nothing = series.getKey().isEmpty();
				boolean empty = "all series".equals(series.getKey());
				if (!nothing && !empty)
					return false;
			}
		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
		}
		return true;
	}
	public Map getColorIcons() {
		return colorIcons;
	}
	public Map getSeriesColors() {
		return seriesColors;
	}
	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// rowsPanel is null before initPanels runs, so a font set during construction reaches only
		// this panel itself.
		if (rowsPanel == null)
			return;
		// Off the event thread the same call is re-posted to it and this one returns.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(() -> {
				setFont(f);
			});
			return;
		}
		try {
			applyFont(f, rowsPanel);
			rangeControls.values().forEach(r -> {
				((RangeTextPanel)r).setFont(f);
			});

			comboControls.values().forEach(p -> {
				((ComponentsContingency)p).applyFont(f);
			});

		} catch (Exception e) {
			ErrorReporter.report(e, getClass());
			
		}
	}
	/**
	 * Only labels change here, including those nested in sub-panels; range panels and combos get
	 * the font through their maps in setFont.
	 */
	private void applyFont(Font f, JPanel container) {
		Component[] children = container.getComponents();
		for(Component c : children) {
			if (c instanceof JPanel)
				applyFont(f, (JPanel)c);
			if (c instanceof JLabel)
				((JLabel)c).setFont(f);
		}
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
	}
	private GridBagConstraints createLabelConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		return c;
	}
	public void updateIssuerSeries(String selectedIssuerId) {
		try {
			// A null id or missing combo maps does nothing. When the id is "all issuers", or the
			// combo already shows all issuers, the issuer combo moves to that id; otherwise only
			// the series list is updated for it.
			if (selectedIssuerId == null || comboControls == null)
				return;
			ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
			if (tc == null)
				return;
			boolean isAllIssuers = "all issuers".equals(selectedIssuerId);
			boolean allIssuers = isAllIssuers();
			if (allIssuers || isAllIssuers)
				tc.selectIssuer(selectedIssuerId);
			else
				tc.updateSeries(selectedIssuerId);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CVSFiltersPane.updateIssuerSeries() - for id: " + selectedIssuerId);
		}
	}
	public void applyColors(ObjectListView rules) {
		if (comboControls == null)
			return;
		ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
		if (tc == null)
			return;
		// Any real series in the series combo causes its selection to be reset first. Colors then
		// go to issuers while all issuers are shown, and to series otherwise.
		if (!isSeriesUnselected())
			tc.resetSeriesSelection();
		if (isAllIssuers()) {
			enableIssuerColors(rules);
		} else {
			enableSeriesColors(rules);
		}
	}
	public void enableIssuerColors(ObjectListView p) {
		try {
			ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
			((Iterable<ColorRule>) p).forEach(rule -> tc.setIssuerColor(rule.getName(), rule.getColor()));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CVSFilterPane - Enable issuers color");
		}
	}

	public void enableSeriesColors(ObjectListView r) {
		try {
			ComponentsContingency tc = (ComponentsContingency)comboControls.get("issuers");
			((Iterable<ColorRule>) r).forEach(rule -> {
				// Only the second colon-separated part of a rule name names the series, so "X:S1"
				// colors series "S1" and a name with no colon is skipped.
				String[] ids = rule.getName().split(":");
				if (ids.length < 2)
					return;
				tc.setSeriesColor(ids[1], rule.getColor());
			});
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CVSFilterPane - Enable series color");
		}
	}
	
	

}
