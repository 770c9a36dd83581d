/*
 * Receives context-menu action callbacks and forwards each one to a change handler with the action
 * name, the quote and the column that opened the menu. The target is expected to be the
 * ColumnRequest that TableQuoteSubscriber creates, and release drops the handler reference.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.contextmenu.AlarmCallback;
import CVS.contextmenu.MenuTarget;
import CVS.quotes.QuoteModel;

import java.util.Objects;

class RequestDispatcher extends LifecycleObject implements AlarmCallback {
	private ChangeHandler model;
	
	public RequestDispatcher(TableQuoteSubscriber owner, ChangeHandler model) {
		super();
		Objects.requireNonNull(owner);
		this.model = model;
	}
	@Override
	public void release() {
		if (isReleased2()) return;
		this.model = null;
		super.release();
	}
	
	@Override
	public void onAlarmRequested(String command, QuoteModel contract, MenuTarget target) {
		String  type = this.translateActionName(command);
		// The cast requires the menu target to be a ColumnRequest; any other target type throws
		// ClassCastException.
		ColumnRequest request = (ColumnRequest)target;
		model.onChange(type, contract, request.getColumn());
	}
	
	/**
	 * Known menu commands map to the same action name, and any other command passes through as is,
	 * so the result always carries the command's text.
	 */
	private String translateActionName(String command) {
		String type;
		if (command == "Add Alarm") {
			type = "Add Alarm";
		} else if (command == "Contract Details") {
			type = "Contract Details";
		} else if (command == "Request Quote") {
			type = "Request Quote";
		} else if (command == "Show Monetary Value") {
			type = "Show Monetary Value";
		} else if (command == "Strategy Builder") {
			type = "Strategy Builder";
		} else if (command.equals("Options Calc")) {
			type = "Options Calc";
		} else if(command.equals("What-If Charts")){
			type = "What-If Charts";
		}
		else {
			type = command;
		}
		return type;
	}
}
