/*
 * Builds the actions for the event-based instruments module: one parent action, labelled from the
 * menu messages, and keyed child actions for font size, preferences, help and, in some builds, a
 * test action. Children go into the inherited actions map under the same strings that the content
 * pane's performAction compares against. Any failure during construction is reported instead of
 * thrown.
 */
package CVS.eventinstruments;

import CVS.BuildType;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.ProductConfig;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public  class EventBasedInstrumentsActionModel extends ActionManager
{
	public EventBasedInstrumentsActionModel(String newInstanceName)
	{
		super(newInstanceName);

		try
		{
			ToolbarAction action = new ToolbarAction(
				CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Event Based Instruments")),
				"", '\000');
			// Only the parent goes into orderedActions; each child receives it as its first
			// constructor argument.
			orderedActions.add(action);

			actions.put("Decrease Font", new ToolbarAction(action,
				"Decrease Font",
				Messages.getMessage("BT", "Decrease font"),
				Messages.getMessage("BT", "Decrease font size"),
				"Decrease Font",
				"Decrease Font large",
				KeyStrokes.altSubtract,
				'-', false, true));

			actions.put("Increase Font", new ToolbarAction(action,
				"Increase Font",
				Messages.getMessage("BT", "Increase font"),
				Messages.getMessage("BT", "Increase font size"),
				"Increase Font",
				"Increase Font large",
				KeyStrokes.altAdd,
				'+', false, true));

			actions.put("Preferences", new ToolbarAction(action,
				"Preferences",
				Messages.getMessage("BT", "Properties"),
				Messages.getMessage("BT", "Change the properties"),
				"Preferences",
				"Preferences large",
				KeyStrokes.altP,
				'P', false, true));

			ToolbarAction helpAction = new ToolbarAction(
				action,
				"Help",
				Messages.getMessage("MenuItems", "help"),
				Messages.getMessage("MenuItems", "help_tooltip"),
				"Help", "Help large",
				KeyStrokes.altH, 'H', false, true);
			actions.put("Help", helpAction);

			// The Test action exists only in development/test or Eclipse builds, so any code that
			// looks up "Test" must allow for it to be absent.
			if(ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
			{
				actions.put("Test", new
					ToolbarAction(action,
					"Test",
					"Test",
					"Test",
					"Test Updates",
					"Test Updates Large",
					null, // no key shortcut
					't', false, true));
			}

			// Called only after every entry, including the optional Test action, has been put into
			// the map.
			reloadActions();
		}
		catch (Throwable t)
		{
			// Catching Throwable keeps the constructor from throwing; entries put before the
			// failure stay in the map.
			ErrorReporter.report(t, getClass(),
				"CVSEventBasedInstrumentsActionModel - CVSEventBasedInstrumentsActionModel() - ");
		}
	}
}
