/*
 * Builds the toolbar action set for the Account Summary pane. One parent ToolbarAction is created
 * first, and four child actions are hung under it in the actions map, keyed by command strings.
 * Those keys are the same strings that AccountSummaryModule.performAction dispatches on. Any
 * failure while building them is reported rather than thrown.
 */
package app.accountsummary;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class AccountSummaryActions extends ActionManager {

    /**
     * Constructs the action manager.
     *
     * @param key the action manager key.
     */
    public AccountSummaryActions(String key) {
        super(key);

        try {
            // mt is the parent entry and is the only action added to orderedActions. Each child
            // below receives mt as its parent and is stored only in the actions map.
            ToolbarAction mt = new ToolbarAction(
                    Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Account Summary")), "",
                    (char) 0);
            orderedActions.add(mt);
            // The map key must match the string AccountSummaryModule.performAction compares
            // against. This entry binds Alt+minus with mnemonic '-', and the module routes it to
            // onUpdate, which shrinks the panel font.
            actions.put("Decrease font size",
                    new ToolbarAction(mt, "Decrease font size",
                            Messages.getMessage("BT", "Decrease font"),
                            Messages.getMessage("BT", "Decrease font size"),
                            "Decrease Font",
                            "Decrease Font large",
                            KeyStrokes.altSubtract, '-', false, true));
            actions.put("Increase font size",
                    new ToolbarAction(mt, "Increase font size",
                            Messages.getMessage("BT", "Increase font"),
                            Messages.getMessage("BT", "Increase font size"),
                            "Increase Font",
                            "Increase Font large",
                            KeyStrokes.altAdd, '+', false, true));
            actions.put("Preferences",
                    new ToolbarAction(mt, "Preferences",
                            Messages.getMessage("BT", "Properties"),
                            Messages.getMessage("BT", "Change the properties"),
                            "Preferences",
                            "Preferences large",
                            KeyStrokes.altP, 'P', false, true));

            actions.put("Help", new ToolbarAction(mt, "Help",
                    Messages.getMessage("MenuItems", "help"),
                    Messages.getMessage("MenuItems", "help_tooltip"),
                    "Help",
                    "Help large",
                    KeyStrokes.altH, 'H', false, true));

            // Runs once, after all four actions have been put into the map.
            reloadActions();
        } catch (Throwable t) {
            // Because Throwable is caught here, a failure partway through leaves only the actions
            // added before it, and the constructor still returns normally.
            ErrorReporter.report(t, getClass(), "Account Summary - Create the actions model");
        }
    }

    /**
     * Despite its name, this returns the XML resource name for the toolbar layout, not a flag.
     */
    @Override
    public String isFillGaps() {
        return "toolbars_account_summary.xml";
    }

}
