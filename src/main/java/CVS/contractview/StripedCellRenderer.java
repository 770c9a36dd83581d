/*
 * Base renderer for CustomTable cells. It ignores selection and focus, stripes row backgrounds by
 * parity, applies the theme's data font and colour, and aligns label text from the table's
 * getCellAlignment. It casts the table to CustomTable, so it must only be installed on such
 * tables. dispose clears the theme once, so the renderer must not paint again after being
 * disposed.
 */
package CVS.contractview;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;

@SuppressWarnings("serial")
public class StripedCellRenderer extends PipTableCellRenderer {
	private LookSettings theme;
	private boolean disposed;

	public StripedCellRenderer(LookSettings theme) {
		this(theme, null);
	}

	public StripedCellRenderer(LookSettings theme, CellGrid cellGrid) {
		super(cellGrid);
		this.theme = theme;
	}

	public void dispose() {
		if (disposed) {
			return;
		}

		theme = null;
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public LookSettings getTheme() {
		return theme;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Selection and focus are passed as false, so cells never draw as selected or focused.
		Component renderer = super.getTableCellRendererComponent(table, value, false, false, row, column);
		int drawingRow = 0;

		// FIRST_ROW gives even rows the even-row colour; EXTERNAL shifts that colour to odd rows,
		// so row 3 (3 % 2 == 1) takes it.
		if (((CustomTable) table).getRowStyle() == GridStyle.EXTERNAL) {
			drawingRow = 1;
		}

		if (row % 2 == drawingRow) {
			renderer.setBackground(theme.getColor(ThemeColor.TABLE_EVEN_ROW_BG));
		} else {
			renderer.setBackground(theme.getColor(ThemeColor.TABLE_ODD_ROW_BG));
		}

		renderer.setFont(theme.getFont(ThemeFont.TABLE_DATA));
		renderer.setForeground(theme.getColor(ThemeColor.TABLE_DATA));

		// Alignment is only applied when the component is a JLabel; CENTER is also the choice for
		// any value that is neither LEFT nor RIGHT.
		if (renderer instanceof JLabel) {
			JLabel label = (JLabel) renderer;
			CellAlignment alignment = ((CustomTable) table).getCellAlignment(row, column);
			if (alignment == CellAlignment.LEFT) {
				label.setHorizontalAlignment(JLabel.LEFT);
			} else if (alignment == CellAlignment.RIGHT) {
				label.setHorizontalAlignment(JLabel.RIGHT);
			} else {
				label.setHorizontalAlignment(JLabel.CENTER);
			}
		}

		return renderer;
	}
}
