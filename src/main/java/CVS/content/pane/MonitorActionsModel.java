/*
 * Builds the equities monitor's toolbar actions. It creates one group action, appended to
 * orderedActions, and five child actions that name the group as their parent and are stored in the
 * actions map under string keys. After everything is registered, reloadActions is called once. A
 * Throwable anywhere in the constructor is reported, and the actions registered up to that point
 * stay in place.
 */
package CVS.content.pane;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.instruments.InstrumentLabels;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

/**
 * Actions of the equities monitor
 */
public class MonitorActionsModel extends ActionManager
{
    //-------------------------------------------------------------------------------------------

    public MonitorActionsModel(String name)
    {
        super(name);

        ToolbarAction action;
        try
        {
            // group of the monitor actions
            action = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.
                getMessage("MenuItems", "Equities Monitor")), "", (char) 0);
            // The group action has an empty second argument and a zero char, and unlike the
            // children it is put into orderedActions rather than into the actions map.
            orderedActions.add(action);

            ToolbarAction decreaseFont = new ToolbarAction(action,
                "Decrease Font",
                Messages.getMessage("General", "Decrease font"),
                Messages.getMessage("BT", "Decrease font size"),
                "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract,
                '-', false, true);
            // The map key is the exact string MonitorContentPane.performAction compares against,
            // so renaming a key here without changing it there silently disables the action.
            actions.put("Decrease Font", decreaseFont);

            ToolbarAction increaseFont = new ToolbarAction(action,
            	"Increase Font",
            	Messages.getMessage("General", "Increase font"),
            	Messages.getMessage("BT", "Increase font size"),
            	"Increase Font", "Increase Font large",
            	KeyStrokes.altAdd, '+', false, true);
            actions.put("Increase Font", increaseFont);

            ToolbarAction preferences = new ToolbarAction(action,
                "Preferences",
                Messages.getMessage("General", "Properties"),
                Messages.getMessage("BT", "Change the properties"),
                "Preferences", "Preferences large",
                KeyStrokes.altP, 'P',
                false, true);
            actions.put("Preferences", preferences);

            // Help has no case of its own in MonitorContentPane.performAction, so it falls through
            // to the superclass handler.
            ToolbarAction help = new ToolbarAction(action,
                "Help",
                Messages.getMessage("MenuItems", "help"),
                Messages.getMessage("MenuItems", "help_tooltip"),
                "Help", "Help large",
                KeyStrokes.altH, 'H',
                false, true);
            actions.put("Help", help);

            // The label text and the tooltip are translated from the same key, so both show the
            // same string.
            String chooseText=InstrumentLabels.translateLabel("choose exchange");
            String chooseTooltip=InstrumentLabels.translateLabel("choose exchange");
            // This constructor form takes no keystroke and no mnemonic char, unlike the four
            // actions above.
            ToolbarAction chooseExchange = new ToolbarAction( action, "Choose Exchange", chooseText,
                                                     chooseTooltip,
                                                     "data suite small", "data suite large",
                                                     false, true);
            actions.put("Choose Exchange", chooseExchange);

            // Runs only after every action is in the map, so the reload sees the complete set.
            reloadActions();
        }
        catch (Throwable e)
        {
            // Construction still completes after a failure, leaving the model with only the
            // actions added before the throw.
            ErrorReporter.report(e,getClass(),"CVSEQTMonitorActionsModel - CVSEQTMonitorActionsModel()");
        }
    }
}
