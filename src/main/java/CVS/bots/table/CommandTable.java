/*
 * An action table whose commands column holds stop, chart and info buttons drawn by a
 * StopRenderer. Mouse moves record each button's hover state per row. Presses are hit-tested
 * against the same cell rectangle, and the resulting STOP, CHART or INFO action goes to a
 * CommandListener with the row's session.
 */
package CVS.bots.table;

import CVS.algo.SessionContext;
import CVS.bots.table.model.BotsTableModel2;
import CVS.ui.renderers.RendererRegistry;
import CVS.ui.renderers.StopRegistry;
import CVS.ui.renderers.StopRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Objects;

public abstract class CommandTable extends ActionTable  {
	
	private  final  CommandListener listener;

	/**
	 * The renderers must be a StopRegistry, because getRenderers casts to it.
	 */
	public CommandTable(BotsTableModel2 model, CommandListener listener, RendererRegistry renderers) {
		super(model, renderers);
		this.listener = Objects.requireNonNull(listener);
	}

	/**
	 * Finds the row by trading id and sets the stop renderer's chart state for it; clearRowFlag
	 * does the same for the info state, using the flag as given.
	 */
	public void setRowFlag(SessionContext context, boolean flag) {
		int rowIndex = getTableModel().indexOfBot(context.getTradingId());
		getRenderers().getStopRenderer().setChartState(flag, rowIndex);
		repaint();
	}
	
	public void clearRowFlag(SessionContext context, boolean flag) {
		int rowIndex = getTableModel().indexOfBot(context.getTradingId());
		getRenderers().getStopRenderer().setInfoState(flag, rowIndex);
		repaint();
	}

	@SuppressWarnings("unlikely-arg-type")
	@Override
	protected void onMouseEvent(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_MOVED) {
			return;
		}
		Point viewPoint = e.getPoint();
		int row = rowAtPoint(viewPoint);
		int column = columnAtPoint(viewPoint);
		if (row < 0 || column < 0) {
			return;
		}
		int viewColumn = getColumnModel().getColumn(column).getModelIndex();
		String columnKey = model.getColumnKey(viewColumn);
		if (columnKey.equals("commands")) {
			// Each button is tested against the whole cell rectangle and its result is stored for
			// this row, so the renderer can draw the button under the pointer differently; repaint
			// shows the change.
			Rectangle cellRect = getCellRect(row, column, true);
			StopRenderer renderer = getRenderers().getStopRenderer();
			boolean chartPressed = renderer.handleClick("chart", e, cellRect);
			boolean stopPressed = renderer.handleClick("stop", e, cellRect);
			boolean infoPressed = renderer.handleClick("info", e, cellRect);
			renderer.setCellState("chart", chartPressed, row);
			renderer.setCellState("stop", stopPressed, row);
			renderer.setCellState("info", infoPressed, row);
			repaint();
		}
	}

	@Override
	protected boolean handleCellClick(String command, MouseEvent p) {
		Point viewPoint = p.getPoint();
		int row = rowAtPoint(viewPoint);
		int column = columnAtPoint(viewPoint);
		if (row < 0 || column < 0) {
			return false;
		}
		int viewColumn = convertColumnIndexToModel(column);
		String columnKey = getTableModel().getColumnKey(viewColumn);
		// Outside the commands column the base returns false, so the press goes to default table
		// handling.
		if ("commands".equals(columnKey)) {
			Rectangle cellRect = getCellRect(row, column, true);
			return getRenderers().getStopRenderer().handleClick(command, p, cellRect);
		}
		return super.handleCellClick(command, p);
	}

	@Override
	protected void onAction(int row, String command) {
		// RELAUNCH, REMOVE and unknown commands fall through with no effect here.
		SessionContext desc = getTableModel().getBot(row);
		if ("STOP".equals(command)) {
			listener.onStop(desc);
		} else if("CHART".equals(command)) {
			listener.onChart(desc);
		} else if("INFO".equals(command)) {
			listener.onInfo(desc);
		}
	}
	@Override
	public BotsTableModel2 getTableModel() {
		return (BotsTableModel2) super.getTableModel();
	}

	@Override
	protected StopRegistry getRenderers() {
		return (StopRegistry) super.getRenderers();
	};

}
