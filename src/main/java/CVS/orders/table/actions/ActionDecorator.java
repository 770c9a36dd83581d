package CVS.orders.table.actions;

import CVS.ComponentsV2.ComponentPanel;
import CVS.marketmaking.schedule.EngineState;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the "OP" column: draws the cell of the wrapped renderer's colours with one
 * ActionButton per supported action, and tells ActionsController which button a mouse point hits.
 */
class ActionDecorator extends ComponentPanel implements TableCellRenderer {

	/** Space between the buttons and around them, in pixels. */
	private static final int GAP = 2;

	/** Left-to-right order of the buttons in the cell. */
	private static final StrategyAction[] ORDER = { StrategyAction.START, StrategyAction.STOP, StrategyAction.PAUSED,
			StrategyAction.SUSPENDED, StrategyAction.COMPLETED, StrategyAction.FAILED, StrategyAction.EDIT, StrategyAction.REMOVE };

	private final Map<StrategyAction, ActionButton> buttons = new EnumMap<>(StrategyAction.class);
	private TableCellRenderer renderer;
	private EngineState status;
	private StrategyAction highlighted;

	public ActionDecorator() {

		setLayout(null);
		setOpaque(true);
		buttons.put(StrategyAction.START, new ActionButton(Color.WHITE, new Color(0x2E7D32), "\u25B6"));
		buttons.put(StrategyAction.STOP, new ActionButton(Color.WHITE, new Color(0xC62828), "\u25A0"));
		buttons.put(StrategyAction.PAUSED, new ActionButton(Color.WHITE, new Color(0xF9A825), "II"));
		buttons.put(StrategyAction.SUSPENDED, new ActionButton(Color.WHITE, new Color(0xEF6C00), "!"));
		buttons.put(StrategyAction.COMPLETED, new ActionButton(Color.WHITE, new Color(0x1565C0), "\u2713"));
		buttons.put(StrategyAction.FAILED, new ActionButton(Color.WHITE, new Color(0x6A1B9A), "\u2717"));
		buttons.put(StrategyAction.EDIT, new ActionButton(Color.WHITE, new Color(0x546E7A), "E"));
		buttons.put(StrategyAction.REMOVE, new ActionButton(Color.WHITE, new Color(0x37474F), "X"));
		for (StrategyAction action : ORDER) {
			add(buttons.get(action));
		}
	}

	/** Sets the renderer whose colours the cell takes, the row's state and the hovered action (or null). */
	public void decorate(TableCellRenderer renderer, EngineState status, StrategyAction highlighted) {
		this.renderer = renderer;
		this.status = status;
		this.highlighted = highlighted;
	}

	/** Whether the action has a button in a row of the given state. */
	public boolean supportsAction(StrategyAction action, EngineState status) {

		if (action == null) {
			return false;
		}
		switch (action) {
			case REMOVE:
			case EDIT:
				return true;
			case START:
				return status == null || status == EngineState.IDLE || status == EngineState.STOPPED;
			case STOP:
				return status == EngineState.STARTING || status == EngineState.STARTED || status == EngineState.PAUSED;
			case PAUSED:
				return status == EngineState.STARTED || status == EngineState.PAUSING || status == EngineState.PAUSED;
			case SUSPENDED:
				return status == EngineState.SUSPENDED_NO_ACCOUNT || status == EngineState.SUSPENDED_NO_MARKET;
			case COMPLETED:
				return status == EngineState.COMPLETED;
			case FAILED:
				return status == EngineState.FAILED;
			default:
				return false;
		}
	}

	/**
	 * Whether the action's button can be pressed in a row of the given state. ActionsController asks
	 * it for the clicked row before each hitsAction, so the hit test lays out that row's buttons.
	 */
	public boolean isActionEnabled(StrategyAction action, EngineState status) {

		this.status = status;
		if (!supportsAction(action, status)) {
			return false;
		}
		switch (action) {
			case REMOVE:
			case EDIT:
				// A running engine is neither edited nor removed.
				return status == null || !(status == EngineState.STARTING || status == EngineState.STARTED
						|| status == EngineState.STOPPING || status == EngineState.PAUSING);
			case PAUSED:
				return status != EngineState.PAUSING;
			default:
				return true;
		}
	}

	/** Whether the mouse point falls on the action's button in the cell at cellArea. */
	public boolean hitsAction(MouseEvent event, StrategyAction action, Rectangle cellArea) {

		if (event == null || cellArea == null) {
			return false;
		}
		Rectangle bounds = layoutButtons(cellArea.width, cellArea.height).get(action);
		if (bounds == null) {
			return false;
		}
		return bounds.contains(event.getX() - cellArea.x, event.getY() - cellArea.y);
	}

	/** Bounds, relative to the cell, of the buttons that the current state shows. */
	private Map<StrategyAction, Rectangle> layoutButtons(int width, int height) {

		Map<StrategyAction, Rectangle> bounds = new EnumMap<>(StrategyAction.class);
		int x = GAP;
		for (StrategyAction action : ORDER) {
			if (supportsAction(action, status)) {
				Dimension size = buttons.get(action).getPreferredSize();
				int side = Math.min(size.height, Math.max(0, height - 2 * GAP));
				bounds.put(action, new Rectangle(x, (height - side) >> 1, side, side));
				x += side + GAP;
			}
		}
		return bounds;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		try {
			if (renderer != null) {
				Component inner = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setBackground(inner.getBackground());
				setForeground(inner.getForeground());
				setFont(inner.getFont());
			}

			Rectangle cell = table.getCellRect(row, column, false);
			Map<StrategyAction, Rectangle> bounds = layoutButtons(cell.width, cell.height);
			for (StrategyAction action : ORDER) {
				ActionButton button = buttons.get(action);
				Rectangle r = bounds.get(action);
				button.setVisible(r != null);
				if (r != null) {
					button.setBounds(r);
					button.setEnabled(isActionEnabled(action, status));
					button.setHighlighted(action == highlighted);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - action decorator - render cell");
		}
		return this;
	}

	/** Drops the wrapped renderer and takes the buttons off the panel. */
	public void dispose() {
		renderer = null;
		highlighted = null;
		removeAll();
	}

}
