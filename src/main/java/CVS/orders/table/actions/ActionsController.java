/*
 * Turns mouse activity over the strategy table's actions column into strategy commands and hover
 * feedback. Hover events hit-test the row's action icons through the ActionDecorator and record
 * the hovered row and action. That selection is fed back into decorateRenderer, so only the
 * hovered row paints a highlighted action, and the delegate is told which rows to redraw and which
 * status tooltip to show. Clicks hit-test the same icons and forward the row to one delegate
 * method per action. After release the delegate is dropped, and every callback checks it for null
 * first.
 */
package CVS.orders.table.actions;

import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.marketmaking.schedule.Strategy;
import CVS.strategy.ui.StrategyDelegate;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

public class ActionsController extends LifecycleObject {

	/**
	 * One decorator instance serves every cell; decorateRenderer reconfigures it per cell, and it
	 * also answers the hit tests.
	 */
	private ActionDecorator decorator;
	private StrategyDelegate listener;
	/**
	 * Row and action under the mouse, or both null when nothing is hovered; changes are detected
	 * by reference comparison.
	 */
	private Strategy selectedRow;
	private StrategyAction selectedAction;

	public ActionsController(StrategyDelegate listener) {
		this.listener = listener;
		decorator = new ActionDecorator();
	}

	@Override
	public void release() {

		// Repeated release calls are ignored, so the decorator is disposed only once.
		if (isReleased2()) {
			return;
		}

		decorator.dispose();
		listener = null;
		super.release();
	}

	public boolean isActionAvailable(String column, Strategy row) {

		boolean available = false;
		try {

			// Only cells of the column with identifier OP in a non-null row carry actions.
			if (row != null && column == "OP") {
				available = true;
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - actions controller - check if it's enabled");
		}

		return available;
	}

	public TableCellRenderer decorateRenderer(TableCellRenderer renderer, String column, Strategy row) {

		// Cells without actions get back the renderer that was passed in, unchanged.
		TableCellRenderer decorator = renderer;
		try {

			if (isActionAvailable(column, row) && column == "OP") {
				// Only the hovered row receives the selected action to highlight; every other OP
				// cell is drawn with none.
				if (selectedRow == row) {
					this.decorator.decorate(renderer, row.getStatus(), selectedAction);
				} else {
					this.decorator.decorate(renderer, row.getStatus(), null);
				}

				decorator = this.decorator;
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - actions controller - decorate the renderer");
		}

		return decorator;
	}

	/**
	 * Tells whether the event is a click or a move, the two kinds handleMouseEvent reacts to,
	 * without acting on it.
	 */
	public boolean isInteractionEvent(MouseEvent event) {

		boolean processed = false;
		if (event != null) {

			if (event.getID() == MouseEvent.MOUSE_CLICKED) {
				processed = true;
			} else if (event.getID() == MouseEvent.MOUSE_MOVED) {
				processed = true;
			}
		}

		return processed;
	}

	public boolean handleMouseEvent(MouseEvent event, Rectangle cellArea, String column, Strategy row) {

		boolean processed = false;
		if (event != null) {

			if (event.getID() == MouseEvent.MOUSE_CLICKED) {
				processed = handlePress(event, cellArea, column, row);
			} else if (event.getID() == MouseEvent.MOUSE_MOVED) {
				processed = handleHover(event, cellArea, column, row);
			}
		}

		return processed;
	}

	public boolean handleMouseExited(MouseEvent event) {

		boolean handled = false;

		if (event != null && event.getID() == MouseEvent.MOUSE_EXITED) {
			// Leaving the table clears the hover, which redraws the last hovered row and clears
			// its tooltip.
			setSelection(null, null);
			handled = true;
		}
		return handled;
	}

	private boolean handlePress(MouseEvent event, Rectangle cellArea, String column, Strategy row) {

		boolean processed = false;
		try {

			// Only left clicks act. Actions are tested in a fixed order and the first hit wins;
			// REMOVE and EDIT need only be enabled, while the others must also be supported for
			// the row's status.
			if (event.getButton() == MouseEvent.BUTTON1 && isActionAvailable(column, row) && column == "OP") {
				StrategyDelegate listener;
				if (decorator.isActionEnabled(StrategyAction.REMOVE, row.getStatus()) && decorator.hitsAction(event, StrategyAction.REMOVE, cellArea)) {
					// The selection is cleared before the delegate is called, so highlight and
					// tooltip are gone by the time the command runs.
					setSelection(null, null);
					// Copying the field into a local means the null check and the call use the
					// same reference.
					listener = this.listener;
					if (listener != null) {
						listener.submit(row);
					}
					processed = true;
				} else if (decorator.isActionEnabled(StrategyAction.EDIT, row.getStatus()) && decorator.hitsAction(event, StrategyAction.EDIT, cellArea)) {
					setSelection(null, null);
					listener = this.listener;
					if (listener != null) {
						listener.cancel(row);
					}
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.START, row.getStatus()) && decorator.isActionEnabled(StrategyAction.START, row.getStatus()) && decorator.hitsAction(event, StrategyAction.START, cellArea)) {
					setSelection(null, null);
					listener = this.listener;
					if (listener != null) {
						listener.modify(row);
					}
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.STOP, row.getStatus()) && decorator.isActionEnabled(StrategyAction.STOP, row.getStatus()) && decorator.hitsAction(event, StrategyAction.STOP, cellArea)) {
					setSelection(null, null);
					listener = this.listener;
					if (listener != null) {
						listener.suspend(row);
					}
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.COMPLETED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.COMPLETED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.COMPLETED, cellArea)) {
					setSelection(null, null);
					listener = this.listener;
					if (listener != null) {
						listener.resume(row);
					}
					processed = true;
				}
				else if (decorator.supportsAction(StrategyAction.FAILED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.FAILED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.FAILED, cellArea)) {
					setSelection(null, null);
					listener = this.listener;
					if (listener != null) {
						listener.close(row);
					}
					processed = true;
				} else  if (decorator.supportsAction(StrategyAction.PAUSED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.PAUSED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.PAUSED, cellArea)) {
					setSelection(null, null);
					listener = this.listener;
					if (listener != null) {
						listener.reverse(row);
					}
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.SUSPENDED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.SUSPENDED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.SUSPENDED, cellArea)) {
					setSelection(null, null);
					StrategyDelegate stratListener = this.listener;
					if (stratListener != null) {
						stratListener.reverse(row);
					}
					processed = true;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - actions controller - decorate the renderer");
		}

		return processed;
	}

	private boolean handleHover(MouseEvent event, Rectangle cellArea, String column, Strategy row) {

		boolean processed = false;
		try {

			if (isActionAvailable(column, row) && column == "OP") {
				// Uses the same order and checks as handlePress, so the action highlighted on
				// hover is the one a click there would trigger.
				if (decorator.isActionEnabled(StrategyAction.REMOVE, row.getStatus()) && decorator.hitsAction(event, StrategyAction.REMOVE, cellArea)) {
					setSelection(row, StrategyAction.REMOVE);
					processed = true;
				} else if (decorator.isActionEnabled(StrategyAction.EDIT, row.getStatus()) && decorator.hitsAction(event, StrategyAction.EDIT, cellArea)) {
					setSelection(row, StrategyAction.EDIT);
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.START, row.getStatus()) && decorator.isActionEnabled(StrategyAction.START, row.getStatus()) && decorator.hitsAction(event, StrategyAction.START, cellArea)) {
					setSelection(row, StrategyAction.START);
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.STOP, row.getStatus()) && decorator.isActionEnabled(StrategyAction.STOP, row.getStatus()) && decorator.hitsAction(event, StrategyAction.STOP, cellArea)) {
					setSelection(row, StrategyAction.STOP);
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.COMPLETED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.COMPLETED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.COMPLETED, cellArea)) {
					setSelection(row, StrategyAction.COMPLETED);
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.FAILED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.FAILED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.FAILED, cellArea)) {
					setSelection(row, StrategyAction.FAILED);
					processed = true;
				} else if (decorator.supportsAction(StrategyAction.PAUSED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.PAUSED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.PAUSED, cellArea)) {
					setSelection(row, StrategyAction.PAUSED);
					processed = true;
				} else  if (decorator.supportsAction(StrategyAction.SUSPENDED, row.getStatus()) && decorator.isActionEnabled(StrategyAction.SUSPENDED, row.getStatus()) && decorator.hitsAction(event, StrategyAction.SUSPENDED, cellArea)) {
					setSelection(row, StrategyAction.SUSPENDED);
					processed = true;
				}
			}

			// Any move that hits no action, including moves outside the OP column, drops the
			// current hover.
			if (!processed) {
				setSelection(null, null);
			}

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - actions controller - handle event");
		}

		return processed;
	}

	private void setSelection(Strategy row, StrategyAction action) {

		Strategy previousRow = selectedRow;
		StrategyAction previousAction = selectedAction;
		selectedRow = row;
		selectedAction = action;

		// A new row redraws both the old and the new row and clears the old row's tooltip; a new
		// action in the same row redraws only that row.
		if (previousRow != selectedRow) {

			if (previousRow != null) {
				showActions(previousRow);
				clearTooltip();
			}

			if (selectedRow != null) {
				showActions(selectedRow);
			}

		} else if (previousAction != selectedAction) {
			showActions(selectedRow);
		}

		// The tooltip is sent again on every hover update, even when nothing changed.
		if (selectedRow != null) {
			showTooltip(row, action);
		}
	}

	private void showTooltip(Strategy row, StrategyAction action) {

		StrategyDelegate listener = this.listener;
		if (listener != null) {

			// The switch needs a non-null action; only hover passes a non-null row, and it always
			// pairs one with an action. PAUSED and SUSPENDED share the suspended tooltip text.
			switch (action) {
				case EDIT:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_edit_strategy_tooltip"));
					break;
				case REMOVE:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_remove_strategy_tooltip"));
					break;
				case START:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_start_strategy_tooltip"));
					break;
				case STOP:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_stop_strategy_tooltip"));
					break;
				case COMPLETED:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_completed_strategy_tooltip"));
					break;
				case FAILED:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_failed_strategy_tooltip"));
					break;
				case PAUSED:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_suspended_strategy_tooltip"));
					break;
				case SUSPENDED:
					listener.notifyStatus(Messages.getMessage("OrderEntry", "id_mm_suspended_strategy_tooltip"));
					break;
			}
		}
	}

	private void clearTooltip() {

		StrategyDelegate listener = this.listener;
		if (listener != null) {
			// Sends a null status in place of tooltip text.
			listener.notifyStatus(null);
		}
	}

	private void showActions(Strategy row) {

		StrategyDelegate listener = this.listener;
		if (listener != null) {
			// Passes the row and the OP column id to the delegate; setSelection calls this for
			// each row whose highlight changed.
			listener.notifyMessage(row, "OP");
		}
	}

}
