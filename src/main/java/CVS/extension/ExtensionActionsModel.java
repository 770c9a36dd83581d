/*
 * Builds the extension's toolbar actions: one parent entry titled from the localized module name,
 * plus Preferences and Help children bound to Alt+P and Alt+H, then reloads the manager.
 */
package CVS.extension;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

/**
 * The actions model definitions
 */
public class ExtensionActionsModel extends ActionManager {

    /**
     * Constructor
     *
     * @param defaultTheme the default theme
     */
    public ExtensionActionsModel(final String defaultTheme) {

        super(defaultTheme);

        try {
            ToolbarAction navigate = new ToolbarAction(
                    Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Extension")), "", '\0');

            // Only the parent goes into orderedActions; the children are stored in the actions map
            // under their command names and reach the parent through their first constructor
            // argument.
            this.orderedActions.add(navigate);

            this.actions.put("Preferences", new ToolbarAction(navigate, "Preferences",
                    Messages.getMessage("MenuItems", "properties"),
                    Messages.getMessage("General", "Change properties"),
                    "Preferences",
                    "Preferences large",
                    KeyStrokes.altP, 'P', false, true));

            this.actions.put("Help", new ToolbarAction(navigate, "Help",
                    Messages.getMessage("MenuItems", "help"),
                    Messages.getMessage("MenuItems", "help_tooltip"),
                    "Help",
                    "Help large",
                    KeyStrokes.altH, 'H', false, true));

            this.reloadActions();
        }

        catch (final Throwable e) {
            // Any exception while building the actions is reported here and not rethrown, so
            // construction completes, possibly without the later actions.
            ErrorReporter.report(e, this.getClass(), "Extension - create the actions model");
        }
    }

    /**
     * @return the toolbar configuration file name
     */
    @Override
    public String isFillGaps() {
        return "toolsbar_extension.xml";
    }
}
