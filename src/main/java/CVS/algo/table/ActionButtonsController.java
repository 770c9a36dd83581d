package CVS.algo.table;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

/**
 * The Algo Panel uses action buttons to manage the Algo Table rows and related user actions.
 * This class keeps the buttons, maintains their hover state and manages their lifecycle.
 * It decorates the cell renderers with the right button for the given row, handles
 * mouse events and dispatches button clicks to the {@link ActionButtonsDispatcher}. 
 * 
 * 
 */
public class ActionButtonsController extends LifecycleObject {
		
	private ActionButtonRenderer startButton;
	private ActionButtonRenderer stopButton;
	private ActionButtonRenderer editButton;
	private ActionButtonRenderer removeButton;
	private ActionButtonRenderer addButton;
	
	private ActionButtonsDispatcher dispatcher;
	
	/**
	 * A reference to the current hovered row
	 */
	private int hoveredRow;
	
	/**
	 * A reference to the enabled and disabled rows filter for buttons in the AlgoTable
	 */
	private RowButtonFilter rowFilter;
	
	
	public ActionButtonsController(ActionButtonsDispatcher dispatcher, RowButtonFilter rowButtonsFilter) {
		this.dispatcher = dispatcher;
		this.rowFilter = rowButtonsFilter;
		// The dispatcher must be assigned first because every renderer receives it. The filter
		// must be non-null, since Remove-column paths call it unchecked.
		createButtons(rowButtonsFilter);
	}
	
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		super.release();
		
		// Release buttons
		startButton.dispose();
		stopButton.dispose();
		editButton.dispose();
		removeButton.dispose();
		addButton.dispose();
		// Release dispatcher
		dispatcher.release();		
	}
	
	/**
	 * Create an action button for each type of button (Start, Stop, Edit, Remove, Add).
	 * 
	 * @param rowButtonsEnablingFilter
	 * 		the enabled and disabled buttons filter used to control the decoration rendering
	 */
	private void createButtons(RowButtonFilter rowButtonsEnablingFilter) {
		
		// All five renderers share the same dispatcher and filter.
		startButton = new ActionButtonRenderer(ButtonType.START, dispatcher, rowButtonsEnablingFilter); 
		stopButton = new ActionButtonRenderer(ButtonType.STOP, dispatcher, rowButtonsEnablingFilter);
		editButton = new ActionButtonRenderer(ButtonType.EDIT, dispatcher, rowButtonsEnablingFilter);
		addButton = new ActionButtonRenderer(ButtonType.ADD, dispatcher, rowButtonsEnablingFilter);
		removeButton = new ActionButtonRenderer(ButtonType.REMOVE, dispatcher, rowButtonsEnablingFilter);
	}
	
	
	/**
	 * Return true if the buttonName is one of the following "Start button", "Stop button", "Edit button" or "Remove button". 
	 * The button name is used to distinguish between columns and more exactly which button to be activated.
	 * 
	 * @param buttonName
	 * 		the current clicked button's name
	 * @return
	 * 		true if the button's name is one of the following Start, Stop, Edit, Remove
	 */
	public boolean isActionButton(String buttonName) {
		
		boolean enabled = false;
		
		try {
			// There is no "Add button" name, because Add is drawn in the "Remove button" column.
			if (buttonName.equals("Start button") ||
					buttonName.equals("Stop button") ||
					buttonName.equals("Edit button") ||
					buttonName.equals("Remove button")
				) {
				enabled = true;
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - ActionButtonsController - Check if it's enabled");
		}
		
		return enabled;
	}

	/**
	 * Decorate the given table cell renderer with the proper Action Button.
	 * 
	 * @param baseRenderer
	 * 		the table cell's original (default) renderer
	 * @param buttonName
	 * 		the button name
	 * @param row
	 * 		the current row
	 * @return TableCellRenderer
	 * 		the decorator for the old renderer, or the old renderer if the name is not a button's
	 */
	public TableCellRenderer decorateRenderer(TableCellRenderer baseRenderer, String buttonName, int row) {
		
		// Unknown names return the base renderer unchanged.
		TableCellRenderer renderer = baseRenderer;
		
		try {
			// If the button is Start button
			if (buttonName.equals("Start button")) {
				// Update the renderer with the base one (usually the default renderer)
				startButton.setBaseRenderer(baseRenderer);
				// Set final renderer
				renderer = startButton;
				
			} else if (buttonName.equals("Stop button")) {
				stopButton.setBaseRenderer(baseRenderer);
				renderer = stopButton;
				
			} else if (buttonName.equals("Edit button")) {
				editButton.setBaseRenderer(baseRenderer);
				renderer = editButton;
				
			} else if (buttonName.equals("Remove button")) {
				// Based on the given row if is enabled or not we have to show either remove or add button
				if (rowFilter.isEnabledFor(row)) {
					addButton.setBaseRenderer(baseRenderer);
					renderer = addButton;
				} else {
					removeButton.setBaseRenderer(baseRenderer);	
					renderer = removeButton;
				}			
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - ActionButtonsController - Update the renderer");
		}
		
		return renderer;
	}
	
	/**
	 * Only click, move, enter and exit are claimed. Press, release, drag and a null event give
	 * false.
	 */
	public boolean isHandledMouseEvent(MouseEvent event) {
		
		boolean filtered = false;
		
		if (event != null) {
			if (event.getID() == MouseEvent.MOUSE_CLICKED) {
				filtered = true;
			} else if (event.getID() == MouseEvent.MOUSE_MOVED) {
				filtered = true;
			} else if (event.getID() == MouseEvent.MOUSE_EXITED) {
				filtered = true;
			} else if (event.getID() == MouseEvent.MOUSE_ENTERED) {
				filtered = true;
			}
		}
		
		return filtered;
	}
	
	/**
	 * Method which handles the mouse event.
	 * If the event is not triggered from any row it is considered handled.
	 * If the event is a click we try to identify which button was clicked and perform the associated action  
	 * 
	 * @param event
	 * 		the handled mouse event
	 * @param cellRect
	 * 		the cell's bounding rectangle
	 * @param buttonName
	 * 		the button name
	 * @param row
	 * 		the current row
	 * @return true if any mouse event was handled else false.
	 */
	public boolean handleMouseEvent(MouseEvent event, Rectangle cellRect, String buttonName, int row) {
		
		boolean handled = false;
		
		if (event != null) {
			// If the mouse event is not triggered from any row
			if (row == -1) {
				return true;
			}
			// Handle click
			if (event.getID() == MouseEvent.MOUSE_CLICKED) {
				handled = handleClick(event, cellRect, buttonName, row);
			// Handle moved
			} else if (event.getID() == MouseEvent.MOUSE_MOVED) {
				handled = updateHover(event, cellRect, buttonName, row);
			// Handle entered
			} else if (event.getID() == MouseEvent.MOUSE_ENTERED) {
				handled = updateHover(event, cellRect, buttonName, row);
			// Handle exited
			} else if (event.getID() == MouseEvent.MOUSE_EXITED) {
				handled = handleMouseExit(event, cellRect, buttonName, row);
			}
		}
		
		return handled;
	}
	
	/**
	 * Reset all the hovered buttons for the row in concern.
	 * 
	 * @param event
	 * 		the mouse event received from the listener
	 * @param cellRect
	 * 		the rectangle for the cell over which the mouse event was triggered
	 * @param buttonName
	 * 		the name of the button on which the mouse event was triggered
	 * @param row
	 * 		the row on which the mouse event was triggered
	 * @return true if it is a exit mouse event else false.
	 */
	public boolean handleMouseExit(MouseEvent event, Rectangle cellRect, String buttonName, int row) {
		
		boolean handled = false;
		if (event != null) {
			if (event.getID() == MouseEvent.MOUSE_EXITED) {
				// Reset any previous hovered row's buttons hover status
				resetHover(row);
				handled = true;
			}
		}
		
		return handled;
	}

	/**
	 * Handles the click event and calls the associated action.
	 * The click is handled only if it is over one of the action buttons; then the hover state of the row is reset
	 * and the associated action (start, stop, edit, add or remove row) is called.
	 * Returns false if there is no dispatcher.
	 * 
	 * @param event
	 * 		the handled mouse event
	 * @param cellRect
	 * 		the cell's bounding rectangle
	 * @param buttonName
	 * 		the button name
	 * @param row
	 * 		the current row
	 * @return true if any mouse event was handled else false.
	 */
	private boolean handleClick(MouseEvent event, Rectangle cellRect, String buttonName, int row) {
		
		// Handle hover
		boolean handled = updateHover(event, cellRect, buttonName, row);
		
		// If the click event is done in one of the cell's action buttons
		if (handled) {	
			// Check if we have a dispatcher
			if (dispatcher == null) return false;
			
			// Reset the row's hover state before the action is performed.
			resetHover(row);
			
			// Continue with action handling
			if (buttonName.equals("Start button")) {
				dispatcher.start();
			} else if (buttonName.equals("Stop button")) {
				dispatcher.stop();
			} else if (buttonName.equals("Edit button")) {
				dispatcher.edit();
			} else if (buttonName.equals("Remove button")) {
				// Based on the given row if is enabled or not we have to perform the add or remove row action
				if (rowFilter.isEnabledFor(row)) {
					// Add ignores the row index. Remove only passes it to the dispatcher.
					dispatcher.addRow();
				} else {
					dispatcher.removeRow(row);
				}
			}
		}
				
		return handled;
	}
	
	/**
	 * Set the hover state to true for the <code>button<code> over which the mouse is hovered and set it to false for all other buttons.<br>
	 * If the hovered row changed, the hover state of the previous row is reset.
	 * 
	 * @param event
	 * 		the mouse event received from the listener
	 * @param eventRect
	 * 		the rect for the cell over which the mouse event was triggered
	 * @param buttonName
	 * 		the name of the button on which the mouse event was triggered
	 * @param row
	 * 		the row on which the mouse event was triggered
	 * @return true if the hovered row changed or a button of the row is hovered
	 */
	private boolean updateHover(MouseEvent event, Rectangle eventRect, String buttonName, int row) {
		
		// The hovered row
		int oldRow = hoveredRow;
		// Save the current hovered row
		hoveredRow = row;
		
		// In case the mouse was in different row we need to repaint both rows so we will return here true.
		if (oldRow != row) {
			// Reset any previous hovered row's buttons hover status
			resetHover(oldRow);
			// A row change returns true without checking whether a button is under the mouse, so
			// both rows can be repainted.
			return true; 
		} else {		
			// Without a button name, event or cell rect there is no hovered button in this row
			if (buttonName == null || event == null || eventRect == null) {
				// Reset any previous hovered row's buttons hover status
				resetHover(row);
				return false;
			}
			
			boolean changed = false;
			boolean contains = false;
			
			// Check if the event's source is on a button else there will be no hovered button
			if (buttonName.equals("Start button")) {
				contains = startButton.isMouseOver(event, eventRect);
			} else if (buttonName.equals("Stop button")) {
				contains = stopButton.isMouseOver(event, eventRect);
			} else if (buttonName.equals("Edit button")) {
				contains = editButton.isMouseOver(event, eventRect);
			} else if (buttonName.equals("Remove button")) {
				// Based on the given row if is enabled or not we have to check if the mouse event is in the actual rect
				if (rowFilter.isEnabledFor(row)) {
					contains = addButton.isMouseOver(event, eventRect);
				} else {
					contains = removeButton.isMouseOver(event, eventRect);
				}
			}
			
			// We found a hovered button so update it
			if (contains) {
				// This sets exactly one button of the row to hovered and the others to not
				// hovered.
				updateButtonHover(buttonName, row);
				changed = true;			
			// No hovered button in this row to update so reset any previous
			} else {
				resetHover(row);
			}
			
			return changed;
		}
	}
	
	/**
	 * Update the hover property for the <code>buttonName</code>'s row.
	 *  
	 * @param buttonName
	 * 		the button name
	 * @param row
	 * 		the row to repaint
	 */
	private void updateButtonHover(String buttonName, int row) {
		startButton.setRowState(buttonName.equals("Start button"), row); 
		stopButton.setRowState(buttonName.equals("Stop button"), row);
		editButton.setRowState(buttonName.equals("Edit button"), row);
		
		// Based on the given row if is enabled or not we have to call the associated hover action
		if (rowFilter.isEnabledFor(row)) {
			addButton.setRowState(buttonName.equals("Remove button"), row);
		} else {
			removeButton.setRowState(buttonName.equals("Remove button"), row);
		}
	}
	
	/**
	 * Reset the hover state for all buttons for the specified <code>row</code>.
	 * 
	 * @param row
	 * 		the row to repaint
	 */
	private void resetHover(int row) {
		// All five buttons are cleared regardless of the filter, since either Add or Remove may
		// have been hovered.
		startButton.setRowState(false, row);
		stopButton.setRowState(false, row);
		editButton.setRowState(false, row);
		removeButton.setRowState(false, row);
		addButton.setRowState(false, row);
	}

}
