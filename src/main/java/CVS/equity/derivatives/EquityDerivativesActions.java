/*
 * Builds the Equity Derivatives toolbar and menu actions. One top-level entry is placed in
 * orderedActions, and five child actions are registered in actions under command strings.
 * EquityDerivativesView.handleCommand matches these strings, so the keys must stay in step with
 * it. Any Throwable during construction is reported, and whatever was registered before the
 * failure is kept.
 */
package CVS.equity.derivatives;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class EquityDerivativesActions extends ActionManager {

    public EquityDerivativesActions(String frameName) {
        super(frameName);
        try {
            // Parent entry for the child actions below; only this entry goes into orderedActions.
            ToolbarAction started = new ToolbarAction(Messages.getMessage("MenuItems", "Equity Derivatives"), "", '\0');
            this.orderedActions.add(started);

            ToolbarAction action = new ToolbarAction(started,
                                                     "Contract Details",
                                                     Messages.getMessage("Options", "Contract Details"),
                                                     Messages.getMessage("Options", "Contract Details"),
                                                     "Contract Details",
                                                     "Contract Details Large",
                                                     KeyStrokes.altD4,
                                                     'D',
                                                     false, true);
            this.actions.put("Contract Details", action);

            action = new ToolbarAction(started,
                                       "Decrease font size",
                                       Messages.getMessage("BT", "Decrease font"),
                                       Messages.getMessage("BT", "Decrease font size"),
                                       "Decrease Font",
                                       "Decrease Font large",
                                       KeyStrokes.altSubtract,
                                       '-',
                                       false, true);
            this.actions.put("Decrease font size", action);

            action = new ToolbarAction(started,
                                       "Increase font size",
                                       Messages.getMessage("BT", "Increase font"),
                                       Messages.getMessage("BT", "Increase font size"),
                                       "Increase Font",
                                       "Increase Font large",
                                       KeyStrokes.altAdd,
                                       '+',
                                       false, true);
            this.actions.put("Increase font size", action);

            action = new ToolbarAction(started,
                                       "Preferences",
                                       Messages.getMessage("BT", "Properties"),
                                       Messages.getMessage("BT", "Change the properties"),
                                       "Preferences",
                                       "Preferences large",
                                       KeyStrokes.altP,
                                       'P',
                                       false, true);
            this.actions.put("Preferences", action);


            action = new ToolbarAction(started,
                                       "Help",
                                       Messages.getMessage("MenuItems", "help"),
                                       Messages.getMessage("MenuItems", "help_tooltip"),
                                       "Help",
                                       "Help large",
                                       KeyStrokes.altH,
                                       'H',
                                       false, true);
            // "Help" has no branch of its own in EquityDerivativesView.handleCommand and is
            // handled only by the superclass call there.
            this.actions.put("Help", action);
            // Runs after every action is registered, so the reload sees the full set.
            this.reloadActions();

        } catch(Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "Account Summary - Create the actions model");
        }
    }

    @Override
    public String isFillGaps() {
        return "toolbars_equity_derivatives.xml";
    }
}
