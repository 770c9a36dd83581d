package CVS.text;

import CVS.contract.Contract;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A {@link TableCellRenderer} implementation that renders the pips
 * and takes its colors and font from an optional delegate
 * {@link TableCellRenderer}.
 */
public class PipTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * The pip char to be used as base for emphasized text
	 */
	private char pipChar;
	/**
	 * The number text that is rendered with emphasized pips.
	 */
	private String text;
	/**
	 * A flag that indicates whether this renderer is emphasized or regular
	 */
	private boolean emphasized;
	/**
	 * Stores the current hosted cell bounds.
	 * @note In order to have better performance, this rectangle is not
	 * 	created each time a new pip is painted.
	 */
	private Rectangle bounds;

	private CellGrid pipSource;
	private TableCellRenderer delegate;
    private Contract item;


	/**
	 * Creates a new {@link PipTableCellRenderer} that renders the displayed
	 * values as pip emphasized prices.
	 *
	 * @param source {@link CellGrid} instance that provides pip characters
	 *  for its individual cells
	 */
	public PipTableCellRenderer(CellGrid source) {
		this.pipSource = source;
		bounds = new Rectangle();
	}

	/**
	 * Sets the {@link TableCellRenderer} instance that is used to setup
	 * the painting of the given component.
	 *
	 * @param r the renderer to set
	 */
	public void setDelegate(TableCellRenderer r) {
		this.delegate = r;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		/*
		 * We use the value from pip source only if the position contains
		 * valid number; the value itself is then painted by this renderer.
		 */
		if(pipSource != null) {
			// For occupied cells the text is kept and value is set to null, so the base renderer
			// paints no text and paintComponent draws it instead. For other cells the value is
			// painted normally.
			emphasized = pipSource.isOccupied(row, column);
			if(emphasized) {
				pipChar = pipSource.getChar(row, column);
				String v = "";
				if(value != null) {
					v = value.toString();
				}
				text = v;
				value = null;
			} else {
				pipChar = ' ';
				text = "";
			}
		}
        // One component serves every cell, so the contract must be refreshed per cell before
        // painting.
        if(pipSource != null) {
           item = pipSource.getCell(row, column);
        }
		// Colors are set before the super call, so they become the unselected colors, while
		// selected cells still get the table's selection colors.
		if(delegate != null) {
			/*
			 * Apply the colors as set by delegate renderer.
			 */
			Component c = delegate.getTableCellRendererComponent(table, value, selected, focus, row, column);
			setBackground(c.getBackground());
			setForeground(c.getForeground());
		}
        Component c = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
		if(delegate!= null) {
			/*
			 * Set the font as set by the delegate renderer.
			 */
			setFont(delegate.getTableCellRendererComponent(table, value, selected, focus, row, column).getFont());		
		}
		return c;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Unoccupied cells are painted by the base renderer alone.
		if(!emphasized) {
			return;
		}
		/*
		 * The text and pip char has been set by getTableCellRendererComponent.
		 * Now paint the text with emphasized decimals.
		 */
		bounds.width = getWidth();
		bounds.height = getHeight(); //inner bounds of this component
        TextRenderer r = EmphasisManager.getInstance().getRenderer(item);
		if(r == null) {
            return;
        }
		//paint the text using current renderer...
		r.drawTextInFont(g, bounds, g.getFont(), 
				getHorizontalAlignment(), getVerticalAlignment(), getForeground(),
				pipChar, text, true);
	}
}
