/*
 * Builds the action set for the Contra Orders Monitor: one top-level composite toolbar action with
 * a localized display name, and four child actions for font size, preferences and help that name
 * it as their parent. Each child gets a localized label and tooltip, icon keys, an Alt keystroke
 * and a mnemonic, and is registered in actions under its id.
 */
package CVS.contra.orders;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class ContraOrdersMenu extends ActionManager {

    public ContraOrdersMenu(String componentUid) {
        super(componentUid);
        ToolbarAction compositeAction = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Contra Orders Monitor")), "", '\0');
        // Only the composite goes into orderedActions; the children are reachable by id in
        // actions.
        orderedActions.add(compositeAction);

        ToolbarAction decreaseFontAction = new ToolbarAction(compositeAction, "Decrease Font", Messages.getMessage("BT", "Decrease font"), Messages.getMessage("BT", "Decrease font size"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true);
        actions.put("Decrease Font", decreaseFontAction);

        ToolbarAction increaseFontAction = new ToolbarAction(compositeAction, "Increase Font", Messages.getMessage("BT", "Increase font"), Messages.getMessage("BT", "Increase font size"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true);
        actions.put("Increase Font", increaseFontAction);

        ToolbarAction preferencesAction = new ToolbarAction(compositeAction, "Preferences", Messages.getMessage("BT", "Properties"), Messages.getMessage("BT", "Change the properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true);
        actions.put("Preferences", preferencesAction);

        ToolbarAction helpAction = new ToolbarAction(compositeAction, "Help", Messages.getMessage("BT", "Help"), Messages.getMessage("BT", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true);
        actions.put("Help", helpAction);

        // Runs after every action is registered so the reload sees all four.
        reloadActions();
    }
}
