/*
 * Builds the instrument view's actions: one parent menu entry titled with the localized Instrument
 * text, and three child actions under it. The child keys "Decrease Font", "Increase Font" and
 * "Preferences" are the same command strings InstrumentContentPane.handleCommand dispatches on.
 * Any failure while building is reported with the manager name instead of being thrown.
 */
package CVS.instrument.view;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class InstrumentActionsModel extends ActionManager
	{
	public InstrumentActionsModel(String name)
		{
		super(name);

		try
			{
			String downSize;
			String upSize;
			ToolbarAction fontMenu;

			fontMenu = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Instrument")), "",
									   '\0');
			// Only the parent goes into orderedActions. The children are kept in the actions map
			// under their command key and point back to the parent.
			orderedActions.add(fontMenu);

			downSize = "Decrease Font";
			actions.put(downSize, new ToolbarAction(fontMenu, downSize, Messages.getMessage("BT", "Decrease font"),
												Messages.getMessage("BT", "Decrease font size"), downSize, "Decrease Font large",
												KeyStrokes.altSubtract, '-', false, true));

			upSize = "Increase Font";
			actions.put(upSize,
						new ToolbarAction(fontMenu, upSize, Messages.getMessage("BT", "Increase font"),
										  Messages.getMessage("BT", "Increase font size"), upSize, "Increase Font large",
										  KeyStrokes.altAdd,
										  '+', false, true));

			String settings = "Preferences";
			actions.put(settings,
						new ToolbarAction(fontMenu, settings, Messages.getMessage("BT", "Properties"),
										  Messages.getMessage("BT", "Change the properties"), settings, "Preferences large",
										  KeyStrokes.altP, 'P', false, true));
			// Runs once, after all three child actions are in the map.
			reloadActions();
			}
		catch(Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "CVSInstrumentActionsModel.CVSInstrumentActionsModel() - " + name);
			}
		}
	}
