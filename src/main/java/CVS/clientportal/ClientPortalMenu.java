package CVS.clientportal;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

/**
 * The menu of the client portal: a client portal entry with a reload
 * action. Reload, preferences and video help start hidden.
 */
public class ClientPortalMenu extends ActionManager {

    public ClientPortalMenu(String name) {
        super(name);

        // The parent entry has an empty second argument and no mnemonic; the reload action below
        // is created with it as its parent.
        ToolbarAction it = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Client Portal")), "", (char)0);
        orderedActions.add(it);
        actions.put("Reload",
                new ToolbarAction (it, "Reload", Messages.getMessage("Browser", "reload"), Messages.getMessage("Browser", "reload_tooltip"), "Refresh", "Refresh large", KeyStrokes.altR, 'R', false, true));

        // All three start hidden by name, before reloadActions is called.
        setActionVisible("Reload", false);
        setActionVisible("Preferences", false);
        setActionVisible("Video Help", false);

        reloadActions();
    }
}
