package CVS.contentpanes.terminal;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

/**
 * Menu and toolbar actions of the Terminal module. The terminal pane handles no commands of its
 * own, so only the common Help action is offered.
 */
public class TerminalItem extends ActionManager {

	public TerminalItem(String name) {
		super(name);

		ToolbarAction group = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Terminal")), "", (char) 0);
		orderedActions.add(group);

		actions.put("Help", new ToolbarAction(group, "Help",
				Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large",
				KeyStrokes.altH, 'H', false, true));

		reloadActions();
	}

	@Override
	public String isFillGaps() {
		return "toolsbar_terminal.xml";
	}
}
