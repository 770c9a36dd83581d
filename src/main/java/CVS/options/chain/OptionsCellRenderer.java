/*
 * Renders option chain cells. A per-cell style from the settings supplies the font, alignment and
 * base colours. When highlighting is on, the shared TableCache supplies colours by cell state
 * instead. A ColorScheme built from the same settings is attached to the cache at construction and
 * reloaded by refreshHighlight. Outside multi-select, the table's hover row gets selection colours
 * on unselected cells. After releaseResources the cache reference is gone, and unselected cells
 * skip all colour handling here.
 */
package CVS.options.chain;

import CVS.ComponentsV2.SortableTable;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class OptionsCellRenderer extends PipTableCellRenderer {

	private OptionsSettings preferences;
	/**
	 * ColorScheme attached to the cache; released in releaseResources.
	 */
	private ColorScheme highlightListener;
	/**
	 * The TableCache holding per-cell highlight state; null after releaseResources.
	 */
	private TableCache colorScheme;

	final OptionChainTable table;

	OptionsCellRenderer(OptionChainTable outer, OptionsSettings preferences, TableCache underlying,	CellGrid cellGrid) {
		super(cellGrid);
		table = Objects.requireNonNull(outer);
		this.preferences = preferences;
		this.colorScheme = underlying;

		highlightListener = new ColorScheme(this.preferences);
		this.colorScheme.setColorScheme(highlightListener);
	}

	/**
	 * The cache reference is dropped before the scheme is released, so later renders and refreshes
	 * skip highlight work.
	 */
	public void releaseResources() {
		colorScheme = null;
		highlightListener.release();
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row,
			int column) {

		DefaultTableCellRenderer rendererComp = (DefaultTableCellRenderer) super.getTableCellRendererComponent(t,
				value, selected, focus, row, column);
		CellStyle2 cellStye = preferences.createCellStyle(row, column, selected, (OptionsTableModel) t.getModel());

		rendererComp.setFont(cellStye.getFont());
		rendererComp.setHorizontalAlignment(cellStye.getAlignment());

		// Read once into a local so the null check and every later use see the same reference.
		TableCache underlying = this.colorScheme;

		// Selected cells skip every colour change below and keep what the superclass call set.
		if (!selected && underlying != null) {

			if (!preferences.isHighlightEnabled()) {

				// Clears all cached highlight state; this runs for every unselected cell painted
				// while highlighting is off.
				underlying.clearCells();
				rendererComp.setBackground(cellStye.getBackground());
				rendererComp.setForeground(cellStye.getForeground());
				if (!table.isMultiSelectEnabled() && row == table.hoverRow) {
					rendererComp.setBackground(SortableTable.SELECTION_BACKGROUND);
					rendererComp.setForeground(SortableTable.SELECTION_FOREGROUND);
				}
				return rendererComp;
			}

            byte state = underlying.getCellState(row, column);
			// State 3 keeps the style colours; any other state takes a row background and a cell
			// foreground from the cache for that state.
			if (state == 3) {
				rendererComp.setBackground(cellStye.getBackground());
				rendererComp.setForeground(cellStye.getForeground());
			} else {
				rendererComp.setBackground(underlying.getRowColor(state));
				rendererComp.setForeground(underlying.getCellColor(state));
			}

			// The hover row is applied last, so it overrides both style and highlight colours.
			if (!table.isMultiSelectEnabled() && row == table.hoverRow) {
				rendererComp.setBackground(SortableTable.SELECTION_BACKGROUND);
				rendererComp.setForeground(SortableTable.SELECTION_FOREGROUND);
			}
		}

		return rendererComp;
	}

	public void setFontSize(int fontsize) {
		preferences.setValue("Font_Size", Integer.valueOf(fontsize));
	}

	public int getFontSize() {
		// Font_Size must hold an Integer: null gives NullPointerException and any other type gives
		// ClassCastException.
		int fontsize = ((Integer) preferences.getValue("Font_Size")).intValue();
		return fontsize;
	}

	/**
	 * Skipped while the table is updating. Otherwise it reads the highlight background from the
	 * settings, reloads the scheme, then recolours and reloads the cache.
	 */
	public void refreshHighlight() {
		if (table.isUpdating()) {
			return;
		}
		TableCache underlying = this.colorScheme;
		if (underlying != null) {
			Color color = preferences.getColor("Highlight_Background");
			highlightListener.load();
			underlying.updateColors(color);
			underlying.loadColors();
		}
	}

	public OptionsSettings getPreferences() {
		return preferences;
	}
}
