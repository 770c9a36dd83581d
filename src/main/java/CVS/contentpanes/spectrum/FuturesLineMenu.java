package CVS.contentpanes.spectrum;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

/**
 * Menu and toolbar actions of the Futures Line module: its preferences and the common Help.
 */
public class FuturesLineMenu extends ActionManager {

	public FuturesLineMenu(String name) {
		super(name);

		ToolbarAction group = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Futures Line")), "", (char) 0);
		orderedActions.add(group);

		actions.put("Preferences", new ToolbarAction(group, "Preferences",
				Messages.getMessage("MenuItems", "id_preferrences"), Messages.getMessage("MenuItems", "id_preferrences_tooltip"), "Preferences", "Preferences large",
				KeyStrokes.altP, 'P', false, true));

		actions.put("Help", new ToolbarAction(group, "Help",
				Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large",
				KeyStrokes.altH, 'H', false, true));

		reloadActions();
	}

	@Override
	public String isFillGaps() {
		return "toolsbar_futures_line.xml";
	}
}
