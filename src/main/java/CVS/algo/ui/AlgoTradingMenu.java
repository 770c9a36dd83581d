/*
 * Registers the algo trading module's toolbar actions under one top-level menu named from the
 * localised "Algo Trading" text. Preferences is always registered. The management dialog action is
 * always built, but it is put into the action map only on development/test builds or the Eclipse
 * build type. The map keys are the same strings that AlgoTradingPanel.handleCommand compares
 * against.
 */
package CVS.algo.ui;

import CVS.BuildType;
import CVS.ProductConfig;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class AlgoTradingMenu extends ActionManager {

	public AlgoTradingMenu(String moduleLocation) {
		super(moduleLocation);

		String id = Messages.getMessage("MenuItems", "Algo Trading");
		id = CVSModulesFactory.toDisplayName(id);

		ToolbarAction menu = new ToolbarAction(id, "", (char) 0);
		// Only the top-level menu goes into orderedActions. The child actions live in the actions
		// map, keyed by id.
		orderedActions.add(menu);

		ToolbarAction action = new ToolbarAction(menu,
				"Preferences",
				Messages.getMessage("BT", "Properties"),
				Messages.getMessage("BT", "Change the properties"),
				"Preferences",
				"Preferences large",
				KeyStrokes.altP,
				'P',
				false,
				true);
		actions.put("Preferences", action);

		// algo management dialog action
		action = new ToolbarAction(menu,
				"Algo Management Dialog",
				"Algo Management Dialog",
				"Open Algo Management Dialog",
				"Algo Trading Small",
				"Algo Trading Large",
				KeyStrokes.altP,
				'A',
				false,
				true);

		// make visible only on test/develop and eclipse
		if (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) {
			actions.put("Algo Management Dialog", action);
		}

		// Runs last, after the conditional put, so the reload sees the final set of actions.
		reloadActions();
	}

	@Override
	public String getName() {
		// Name of the XML definition for this toolbar.
		return "toolsbar_algo_trading.xml";
	}
}
