package ui.table.filter;

import CVS.filter.header.ColumnClickListener;
import ui.table.header.ColumnHeaderTable;
import ui.table.header.FontAwareBase;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

 /**
  * Receives clicks on the column headers and toggles the filter of the
  * clicked column.
  * Provides a component for rendering a column header in the filterheader.
  *
  */
public class FilterHeader extends FontAwareBase implements
						ColumnClickListener {

	private final FilterStateStore filters;
	private final FilterHeaderRenderer header;
	private final ColumnHeaderTable table;
	private final Map toggles;
	private final FilterHeaderMouseHandler mouseHandler;

	/**
	 * Construct a new FilterHeader object.
	 *
	 * @param aTable a ColumnHeaderTable object.
	 */
	public FilterHeader(final ColumnHeaderTable aTable) {
		table = aTable;
		filters = new FilterStateStore();
		header = new FilterHeaderRenderer(this);
		toggles = new HashMap();

		// The handler needs the renderer built above, so header must exist first; clicks come back
		// through handleClick.
		mouseHandler = new FilterHeaderMouseHandler(table, header);
		header.addMouseListener(mouseHandler);
		header.addMouseMotionListener(mouseHandler);
		mouseHandler.setListener(this);
	}

	/**
	 * Clean up resources used by this <code>LifecycleObject</code> instance.
	 */
	@Override
	public void release() {
		// A second release returns here, so cleanup runs at most once.
		if (isReleased2()) {
			return;
		}

		header.resetState();
		filters.release();
		toggles.clear();
		header.removeMouseListener(mouseHandler);
		header.removeMouseMotionListener(mouseHandler);
		super.release();
	}

	/**
	 *<p>Checks whether the column has a filter.</p>
	 *
	 * @param column The name of the filter column.
	 * @return boolean True, if the column is filtered.
	 */
	public boolean isFiltered(final String column) {
		return filters.isFiltered(column);
	}

	/**
	 * handleClick.
	 *
	 * @param columnIndex int
	 * @param e MouseEvent
	 */
	@Override
	public void handleClick(final int columnIndex, final MouseEvent e) {
		// Only left clicks toggle a filter; other buttons are ignored.
		boolean left = SwingUtilities.isLeftMouseButton(e);
		if (!left) {
			return;
		}

		String columnName = table.getColumnName(columnIndex);
		// Clicks on inactive columns change nothing.
		if (table.isColumnActive(columnIndex)) {
			updateToggle(columnName);
		}
	}

	/**
	 * Toggles the filter of the given column.
	 */
	private void updateToggle(final String column) {

		// The count is read before any model is used: a positive count clears the column's filter,
		// zero applies one equal to 1.
		int count = table.getDataSource().getFilters().countComponents(
						column);

		// Toggle models are created on first click, cached per column name and kept until release
		// clears the map.
		if (!toggles.containsKey(column)) {
			FilterToggleModel model = new FilterToggleModel(table.
							getDataSource(), column);
			toggles.put(column, model);
		}

		FilterToggleModel model = (FilterToggleModel) toggles.get(column);
		if (count > 0) {
			//deaktivieren
			model.clearFilter();
		} else {
			//aktivieren
			model.applyFilterRequest(model.createFilterRequest(Boolean.TRUE));
		}
	}

	public FilterHeaderRenderer getHeader() {
		return header;
	}

	/**
	 * setFilterState.
	 *
	 * @param anAttribute String
	 * @param column String
	 */
	public void setFilterState(final String anAttribute, final String column) {
		final String name = anAttribute;
		final CVS.G.condition.FilterManager source = table.getDataSource();
		// Attributes without a variable leave the stored state untouched.
		if (source.getAttributes().getFilter(
						name) == null) {
			return;
		}

		final int i = source.getFilters().countComponents(
						name);
		// The state is stored under the column key, while the count is looked up by the attribute
		// name.
		filters.setFiltered(column, i != 0);
	}

	/**
	 * Changes the header color.
	 *
	 * @param background The backround color of the header.
	 */
	public void setHeaderBackground(final Color background) {
		// header is assigned in the constructor, so it is null only for calls made before that
		// assignment.
		if (header == null) {
			return;
		}

		header.setBackground(background);
	}

	/**
	 * Changes header foreground color.
	 *
	 * @param foreground The foreground color of the header.
	 */
	public void setHeaderForeground(final Color foreground) {
		if (header == null) {
			return;
		}

		header.setForeground(foreground);
	}

	/**
	 * Sets font for all FilterHeader components.
	 *
	 * @param baseFont the base Font.
	 */
	@Override
	public void applyFont(final Font baseFont) {
		super.applyFont(baseFont);
		if (header == null) {
			return;
		}

		header.setFont(baseFont);
	}

}
