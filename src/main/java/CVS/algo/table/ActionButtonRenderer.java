package CVS.algo.table;

import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The action button of one {@link ButtonType}, drawn as the whole cell of its button column. It
 * takes the cell colors from the column's base renderer and shows the hover state of the row the
 * mouse is over.
 */
@SuppressWarnings("serial")
public class ActionButtonRenderer extends ActionButton implements TableCellRenderer {

	private final ButtonType type;

	private final ActionButtonsDispatcher dispatcher;

	/** True for the row that adds a new algo, where Start, Stop and Edit are disabled */
	private final RowButtonFilter rowFilter;

	private TableCellRenderer baseRenderer;

	/** The row whose button is hovered, -1 for none */
	private int hoveredRow = -1;

	public ActionButtonRenderer(ButtonType type, ActionButtonsDispatcher dispatcher, RowButtonFilter rowFilter) {
		super(Color.BLACK, Color.WHITE, labelFor(type));
		this.type = type;
		this.dispatcher = dispatcher;
		this.rowFilter = rowFilter;
	}

	private static String labelFor(ButtonType type) {
		switch (type) {
		case START:
			return Messages.getMessage("TableHeaders", "id_start");
		case STOP:
			return Messages.getMessage("TableHeaders", "id_stop");
		case EDIT:
			return Messages.getMessage("TableHeaders", "id_edit");
		case ADD:
			return Messages.getMessage("TableHeaders", "id_add");
		default:
			return Messages.getMessage("TableHeaders", "id_remove");
		}
	}

	/** Name of the column this button is drawn in; Add shares the Remove column */
	private String columnName() {
		switch (type) {
		case START:
			return "Start button";
		case STOP:
			return "Stop button";
		case EDIT:
			return "Edit button";
		default:
			return "Remove button";
		}
	}

	public ButtonType getType() {
		return type;
	}

	public void setBaseRenderer(TableCellRenderer baseRenderer) {
		this.baseRenderer = baseRenderer;
	}

	/** True when the event lies on the button, which fills the cell */
	public boolean isMouseOver(MouseEvent event, Rectangle cellRect) {
		return cellRect.contains(event.getPoint());
	}

	/**
	 * Sets or clears the hover of the button in the row, and has the cell repainted when that
	 * changes.
	 */
	public void setRowState(boolean hovered, int row) {
		int old = hoveredRow;
		if (hovered) {
			hoveredRow = row;
		} else if (hoveredRow == row) {
			hoveredRow = -1;
		}
		if (old != hoveredRow) {
			if (old >= 0) {
				dispatcher.updateRowState(columnName(), old);
			}
			if (hoveredRow >= 0) {
				dispatcher.updateRowState(columnName(), hoveredRow);
			}
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (baseRenderer != null) {
			Component cell = baseRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setBackground(cell.getBackground());
			setForeground(cell.getForeground());
			if (label != null) {
				label.setForeground(cell.getForeground());
			}
			setFont(cell.getFont());
		}
		setHovered(row == hoveredRow);
		boolean addRow = rowFilter.isEnabledFor(row);
		setEnabled(type == ButtonType.ADD || type == ButtonType.REMOVE || !addRow);
		return this;
	}
}
