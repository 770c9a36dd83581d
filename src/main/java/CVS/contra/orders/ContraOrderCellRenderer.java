package CVS.contra.orders;

import CVS.ComponentsV2.ThemeColors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colors each row by selection first, then by match state, then by odd/even parity. Alignment is
 * always left.
 */
public class ContraOrderCellRenderer extends DefaultTableCellRenderer {
	private ContraTableSettings settings;

	/**
	 * Creates the renderer for this model
	 */
	public ContraOrderCellRenderer(ContraTableSettings settings) {
		this.settings = settings;
	}

	/**
	 * Returns the component used for drawing the cell, colored by
	 * selection, match state and row parity.
	 *
	 * @param table the <code>JTable</code> that is asking the
	 *        renderer to draw
	 * @param value the value of the cell to be rendered
	 * @param isSelected true if the cell is to be rendered with the
	 *        selection highlighted; otherwise false
	 * @param hasFocus true if the cell has the focus
	 * @param row the row index of the cell being drawn
	 * @param column the column index of the cell being drawn
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		int selectedRow = table.getSelectedRow();
		// getSelectedRow gives the lowest selected index, so only that row gets the selection
		// colors.
		boolean rowSelected = selectedRow >= 0 && selectedRow == row;

		// color our rows accordingly
		if (rowSelected) {
			renderer.setBackground(ThemeColors.SELECTION_BG);
			renderer.setForeground(ThemeColors.TEXT_COLOR);
		} else {
			ContraOrdersModel model = (ContraOrdersModel) table.getModel();
			ContraOrderRow message = model.getOrder(row);

			if (message != null && (message.getMatchStatus() == MatchState.MATCHED || message.getMatchStatus() == MatchState.UNMATCHED)) {
				// Matched and unmatched rows take their tint from the match sequence, not the row
				// index, so rows of one set share a color. Sequence 4 gets the even tint, 5 the
				// odd.
				renderer.setBackground(message.getMatchSequence() % 2 == 0 ? settings.getColor("Even Matched Set Color") : settings.getColor("Odd Matched Set Color"));
				renderer.setForeground(settings.getColor("Odd Foreground"));
			} else if (row % 2 != 0) {
				renderer.setBackground(settings.getColor("Odd Background"));
				renderer.setForeground(settings.getColor("Odd Foreground"));
			} else {
				renderer.setBackground(settings.getColor("Even Background"));
				renderer.setForeground(settings.getColor("Even Foreground"));
			}
		}

		// set the alignment
		renderer.setHorizontalAlignment(SwingConstants.LEFT);

		return renderer;
	}
}
