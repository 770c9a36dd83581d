/*
 * Registers the trading summary window's toolbar actions under one group entry. Each action key is
 * the command string later handed to the content pane's handleCommand. That method handles
 * Increase Font, Decrease Font and Preferences itself and passes Help to its superclass.
 */
package CVS.trading.summary;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class TradingSummaryActionsModel extends ActionManager {

    public TradingSummaryActionsModel(String profileId) {
        super(profileId);
        try {
            // Group entry with an empty second string and no mnemonic character. The four actions
            // below name it as their parent.
            ToolbarAction toolbarActions = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Trading Summary")), "", '\0');
            this.orderedActions.add(toolbarActions);
            this.actions.put("Decrease Font", new ToolbarAction(toolbarActions, "Decrease Font",
                    Messages.getMessage("BT", "Decrease font"),Messages.getMessage("BT", "Decrease font size"),
                    "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
            this.actions.put("Increase Font", new ToolbarAction(toolbarActions, "Increase Font", 
                    Messages.getMessage("BT", "Increase font"), Messages.getMessage("BT", "Increase font size"),
                    "Increase Font", "Increase Font large", KeyStrokes.altAdd,
                    '+', false, true));
            this.actions.put("Preferences", new ToolbarAction(toolbarActions, "Preferences", 
                    Messages.getMessage("BT", "Properties"), Messages.getMessage("BT", "Change the properties"),
                    "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
            this.actions.put("Help", new ToolbarAction(toolbarActions, "Help", Messages.getMessage("MenuItems", "help"),
                    Messages.getMessage("MenuItems", "help_tooltip"), "Help", "Help large",
                    KeyStrokes.altH, 'H', false, true));
            // Runs only once every action has been put into the map.
            this.reloadActions();
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, this.getClass(), "CVSTradingSummaryActionsModel - CVSTradingSummaryActionsModel() - ");
        }
    }    
}
