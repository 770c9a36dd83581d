/*
 * Draws a pie chart of named values and turns slice clicks into EquityDerivativesListener calls.
 * setData turns a name→value map into ColorRule slices. A single slice takes its colour from the
 * properties map when one matches; otherwise slices take palette colours by position. dispose
 * detaches the click listener and releases the chart and its model. After that, data calls and
 * clicks do nothing.
 */
package CVS.equity.derivatives;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.chart.PieChart;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.ComponentsV2.chart.SliceClickListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.equity.derivatives.settings.ColorPalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ContractSummaryPanel extends ComponentPanel implements SliceClickListener {

	private PieChart2 model;

	private PieChart table;

	private EquityDerivativesListener listener;

	public ContractSummaryPanel(EquityDerivativesListener listener) {
		this.listener = listener;
		createComponents();
		layoutComponents();
	}

	@Override
	public void dispose() {
		if (this.canClose()) {
			return;
		}

		super.dispose();
		if (table != null) {
			table.removeSliceListener(this);

			table.dispose();
			table = null;
		}
		if (model != null) {
			model.release();
			model = null;
		}

		listener = null;
	}

	private void createComponents() {
		this.model = new PieChart2();
		this.table = new PieChart(model);
		table.addSliceListener(this);
	}

	private void layoutComponents() {
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.setLayout(new BorderLayout());
		this.add(table);
	}

	/**
	 * The legend comes from the chart model, so it reflects the rows last passed to setData or
	 * clearData.
	 */
	public ObjectListView getData() {
		return model.getLegend();
	}

	@Override
	public void onSliceClicked(ColorRule value, MouseEvent mouseEvent) {
		if(listener == null || value == null) {
			return;
		}
		if(SwingUtilities.isLeftMouseButton(mouseEvent)) {
			listener.selectItem(value.getName());

		} else if(SwingUtilities.isRightMouseButton(mouseEvent)) {
			listener.onRightClick2();

		} else if(SwingUtilities.isMiddleMouseButton(mouseEvent)) {
			listener.onMiddleClick();
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if(table == null || this.canClose()) {
			return;
		}
		table.setFont(font);
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if(table == null || this.canClose()) {
			return;
		}
		table.setBackground(bg);
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if(table == null || this.canClose()) {
			return;
		}
		table.setForeground(fg);
	}

	/**
	 * Updates the values using the data from the specified map.
	 * @param model The data map.
	 */
	public void setData(Map<String, Double> model, Map<String, Color> properties) {
		if(table == null) {
			return;
		}
		updateData(model, properties);
	}

	/**
	 * Clears the contents of the table.
	 */
	public void clearData() {
		if(model == null) {
			return;
		}
		model.setModel(new ObjectList(0));
	}

	private void updateData(Map<String, Double> data, Map<String, Color> properties) {
		if(model == null) {
			return;
		}
		model.setModel(buildRows(data, properties));
	}

	/**
	 * Only a map with exactly one entry whose stripped key appears in properties gets that colour.
	 * Every other case, including a single entry with no match, uses ColorPalette by row index.
	 */
	private ObjectList buildRows(Map<String, Double> data, Map<String, Color> properties) {
		ObjectList rows;
		Color sliceColor = findColor(data, properties);

		if(sliceColor != null) {
			rows = createRows(data);
			ColorRule slice = (ColorRule)rows.get(0);
			slice.setColor(sliceColor);

		} else {
			rows = createRows(data);
			assignNames(rows);
		}
		return rows;
	}

	private Color findColor(Map<String, Double> data, Map<String, Color> properties) {
		if(data.size() != 1 || properties.isEmpty()) {
			return null;
		}
		String instrument = stripKeyPrefix(data);
		Color color = properties.get(instrument);
		return color;
	}

	/**
	 * Drops everything up to and including the first colon, so "EQ:ABC" becomes "ABC". A key that
	 * starts with a colon, such as ":ABC", is returned unchanged because the test needs the colon
	 * after index 0.
	 */
	private String stripKeyPrefix(Map<String, Double> data) {
		String key = data.keySet().iterator().next();

		if(key.indexOf(':') > 0) {
			return key.substring(key.indexOf(':') + 1, key.length());
		}
		return key;
	}

	private void assignNames(ObjectList rows) {
		for(int i = 0; i < rows.size(); i++) {
			ColorRule slice = (ColorRule)rows.get(i);
			slice.setColor(ColorPalette.getColor(i));
		}
	}

	/**
	 * Each map entry becomes one slice named by its full key, holding its value as USD Money.
	 * Slice order follows the map's key iteration.
	 */
	private ObjectList createRows(Map<String, Double> data) {
		ObjectList list = new ObjectList();
		for(String key: data.keySet()) {
			ColorRule point = new ColorRule();
			point.update(new Money(CurrencyCode.USD, data.get(key)), null);
			point.setName(key);
			list.add(point);
		}
		return list;
	}
}
