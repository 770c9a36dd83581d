package CVS.account.risk.monitor;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTable;

import CVS.IconLoader;

/**
 * This cell renderer is responsible for rendering data for
 * grouped rows in the table.
 *
 */
class AccountTreeRenderer extends MarginCellRenderer {
	
	/** The table */
	private AccountTable table;
	
	/** The risk monitor table model */
	private RiskMonitorTableModel model;
	
	/** The table theme */
	private TableSettings theme;
	
	/** The tree icons */
	private Icon expandIcon;
	private Icon collapseIcon;

	public AccountTreeRenderer(AccountTable table, RiskMonitorTableModel model, TableSettings theme) {
		super(model, theme);
		
		this.table = table;
		this.model = model;
		this.theme = theme;
		
		// Initialize the icons
		expandIcon = IconLoader.loadIcon("Tree expand");
		collapseIcon = IconLoader.loadIcon("Tree collapse");
	}
	
	/**
	 * @see CVS.account.risk.monitor.MarginCellRenderer#clearModel()
	 */
	@Override
	public void clearModel() {
		// Both fields are nulled here, so the renderer must not render or handle clicks after this
		// call.
		super.clearModel();
		model = null;
		theme = null;
	}
	
	/**
	 * Determine if the specified cell can be expanded
	 * @param row the row of the cell
	 * @param col the column of the cell
	 * @return true if the row is a group row; false otherwise
	 */
	public boolean isExpandable(int row, int col) {
		// Only group rows can be expanded
		return model.getRowSource().getGroupAt(row) != null;
	}
	
	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable tbl, Object value,
		boolean isSelected, boolean hasFocus, int row, int col)
	{
		// Get the default component
		Component c = super.getTableCellRendererComponent(
			tbl, value, isSelected, hasFocus, row, col);
		
		// Colors are only adjusted for rows that are not selected
		int selectedRow = tbl.getSelectedRow();
		// Colours change only for rows that are not selected, so the selection colours from the
		// superclass stay visible.
		if (selectedRow < 0 || selectedRow != row) {
			// For rows that are group totals, set the proper colors
			if (!theme.hasFlag(2L)) {
				c.setBackground(theme.getColor("Group Background"));
				c.setForeground(theme.getColor("Group Foreground"));
			}
			
			// The sign colour is applied after the group colours, so it overrides the group
			// foreground for monetary and percentage values.
			if (value instanceof MonetaryValue) {
				MonetaryValue numValue = (MonetaryValue)value;
				setValueColor(c, numValue.getAmount());
			}
			else if (value instanceof Percentage) {
				Percentage numValue = (Percentage)value;
				setValueColor(c, numValue.getValue());
			}
		}
				
		// The icon depends on whether there is an expansion or collapse
		// possibility for this row
		if (col == model.getColumnModel().getColumnIndex("Account")) {
			// Only the account column carries the tree icon. A group in the row source's set shows
			// the collapse icon, and any other group shows the expand icon.
			AccountTable2 rowSrc = model.getRowSource();
			GroupRow gr = rowSrc.getGroupAt(row);
			if (gr != null) {
				if (rowSrc.containsGroup(gr)) {
					setIcon(collapseIcon);
				}
				else {
					setIcon(expandIcon);
				}
			}
			else {
				setIcon(null);
			}
		}
		else {
			// The icon is cleared explicitly because a Swing renderer component is reused for
			// every cell; otherwise an icon would carry over to other cells.
			setIcon(null);
		}
	
		return c;
	}
	
	/**
	 * Based on the specified value, determine the appropriate
	 * foreground color of the specified renderer component
	 * @param c the renderer component to be set
	 * @param value the value to be determined
	 */
	private void setValueColor(Component c, double value) {
		int result = Double.compare(value, 0.0);
		// Double.compare orders -0.0 below 0.0 and NaN above every number. So -0.0 gets the
		// negative colour and NaN the positive one, while exactly 0.0 keeps the current
		// foreground.
		if (result < 0) 
			c.setForeground(theme.getColor("Negative Values Color"));
		else if (result > 0) 
			c.setForeground(theme.getColor("Positive Values Color"));
	}

	/**
	 * Expand or collapse the group row at the specified cell on a click
	 * @param row the row of the clicked cell
	 * @param col the column of the clicked cell
	 * @param event the mouse event
	 * @return true if a group row was expanded or collapsed; false otherwise
	 */
	public boolean handleClick(int row, int col, MouseEvent event) {
		// Expansion by a click event on the account column
		if (col == model.getColumnModel().getColumnIndex("Account")) {
			// A double click anywhere in the account cell toggles the group. A single left click
			// toggles it only within 20 pixels of the cell's left edge, where the icon is drawn.
			boolean expand = false;
			if (event.getButton() == MouseEvent.BUTTON1) {
				if (event.getClickCount() > 1) {
					expand = true;
				}
				else {
					Rectangle rc = table.getCellRect(row, col, false).getBounds();
					if (event.getX() - rc.x < 20) {
						expand = true;
					}
				}
			}
			
			if (expand) {
				AccountTable2 rowSrc = model.getRowSource();
				GroupRow gr = rowSrc.getGroupAt(row);
				if (gr != null) {
					if (rowSrc.containsGroup(gr)) {
						// Toggling membership in the row source flips expansion. Returning true
						// tells the caller a group row changed.
						rowSrc.removeGroup(gr);
					}
					else {
						rowSrc.addGroup(gr);
					}
					return true;
				}
			}
		}
		
		return false;
	}
}
