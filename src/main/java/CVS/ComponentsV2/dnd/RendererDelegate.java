package CVS.ComponentsV2.dnd;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This delegates the TableCellRenderer calls to the actual renderer.
 * <p>
 */
public class RendererDelegate implements TableCellRenderer {
	/**
	 * The delegate
	 */
	private TableCellRenderer delegate;

	/**
	 * Protected, it works only with one of the ContractTables.
	 * 
	 */
	protected RendererDelegate(ContractTable table) {
	}

	/**
	 * Set the delegate.
	 * 
	 * @param delegate
	 *            the tablecellrenderer on which we depend.
	 */
	public void setDelegate(TableCellRenderer delegate) {
		// Must be set before the first cell is rendered.
		this.delegate = delegate;
	}

	/**
	 * Get the cell at the value. This always passes hasFocus as
	 * <code>true</code> to the delegate renderer.
	 * 
	 * @param tbl
	 *            the JTable
	 * @param value
	 *            the cell value
	 * @param isSelected
	 *            is it selected?
	 * @param hasFocus
	 *            does it have the focus? (ignored)
	 * @param row
	 *            the row of the cell
	 * @param col
	 *            the column of the cell
	 */
	public Component getTableCellRendererComponent(JTable tbl, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// hasFocus is always passed as true, so every cell is drawn as if it had the focus.
		return delegate.getTableCellRendererComponent(tbl, value, isSelected,
				true, row, col);
	}
}
