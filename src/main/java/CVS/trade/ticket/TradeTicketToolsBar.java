/*
 * Builds the trade ticket toolbar: one top-level group action with a localized display name, plus
 * Preferences (Alt+P) and Help (Alt+H) entries under it, after which reloadActions refreshes the
 * action set.
 */
package CVS.trade.ticket;

import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;

public class TradeTicketToolsBar extends ActionManager {

	public TradeTicketToolsBar(String frameName) {
		super(frameName);

		// This group action is the parent of the two keyed entries below and is appended to
		// orderedActions, unlike those entries.
		ToolbarAction tools = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Trade Ticket")), "", (char) 0);
		this.orderedActions.add(tools);

		// The "Preferences" key must match the action name TradeTicketFrame.performAction checks to
		// open the dialog.
		actions.put("Preferences", new ToolbarAction(tools, "Preferences", Messages.getMessage("BT", "Properties"), Messages.getMessage("BT", "Change the properties"), "Preferences", "Preferences large",
				KeyStrokes.altP, 'P',false, true));
		actions.put("Help", new ToolbarAction(tools, "Help",Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large", KeyStrokes.altH, 'H',false, true));
		this.reloadActions();
	}

	/**
	 * Returns the name of this toolbar's XML resource file.
	 */
	@Override
	public String isFillGaps() {
		return "toolsbar_trade_ticket.xml";
	}
}
