/*
 * Builds the news module's toolbar actions: one top-level menu entry whose label comes from
 * Messages, then keyed ToolbarAction entries, each with labels, tooltip text, icon names, a
 * keystroke and a mnemonic. The USDA report and Publish entries are added only when provisioning
 * or the feature gate allows them. A group of actions is then hidden, and reloadActions runs once
 * every entry and visibility change is in place.
 */
package CVS.news.ui;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;

public class NewsToolbar extends ActionManager
{
    /** 
     * Creates a NewsToolbar object
     */
    public NewsToolbar(String contentPaneId)
    {
        super(contentPaneId);

        // The menu action is the only one added to orderedActions here; each later action takes it
        // as its parent, and its own mnemonic is char 0.
        ToolbarAction menu = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("News")), "", (char) 0);
        orderedActions.add(menu);

        // Each map key is the action key string that NewsContentPane.handleCommand compares, so
        // renaming a key means changing it there too; keys with no branch there, such as Help and
        // Video Help, go to the base handler.
        actions.put("Displayed News", new ToolbarAction(menu, "Displayed News", Messages.getMessage("News", "Choose categories"), Messages.getMessage("News", "Choose the categories of news to be displayed"), "News Categories", "News Categories large", KeyStrokes.altC2, 'C', false, true));
        actions.put("Search News", new ToolbarAction(menu, "Search News", Messages.getMessage("News", "Search news"), Messages.getMessage("News", "Search news"), "Search News", "Search News large", KeyStrokes.altF, 'F', false, true));
        actions.put("Delete tab", new ToolbarAction(menu, "Delete tab", Messages.getMessage("News", "Delete Tab"), Messages.getMessage("News", "Delete the Current Tab"), "Delete", "Delete large", KeyStrokes.altD3, 'D', false, true));
        actions.put("Reset Layout", new ToolbarAction(menu, "Reset Layout", Messages.getMessage("News", "Reset Layout"), Messages.getMessage("News", "Reset the layout"), "Resize Layout", "Resize Layout Large", KeyStrokes.altR3, 'R', false, true));
        actions.put("Decrease font size", new ToolbarAction(menu, "Decrease font size", Messages.getMessage("News", "Decrease font"), Messages.getMessage("News", "Decrease font size"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
        actions.put("Increase font size", new ToolbarAction(menu, "Increase font size", Messages.getMessage("News", "Increase font"), Messages.getMessage("News", "Increase font size"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));
        actions.put("Send Email", new ToolbarAction(menu, "Send Email", Messages.getMessage("MenuItems", "Send Email"), Messages.getMessage("MenuItems", "Send Email"), "Send Email Small", "Send Email Large", KeyStrokes.altM3, 'M', false, true));        
        actions.put("Print", new ToolbarAction(menu, "Print", Messages.getMessage("News", "Print"), Messages.getMessage("News", "Print"), "Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true));        
        
        actions.put("Preferences", new ToolbarAction(menu, "Preferences", Messages.getMessage("News", "Properties"), Messages.getMessage("News", "Change the properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));        

        actions.put("Video Help", new ToolbarAction(menu, "Video Help", Messages.getMessage("News", "Video Help"), Messages.getMessage("News", "Video Help tooltip"), "Video Help", "Video Help large", KeyStrokes.altV, 'V', false, true));
        actions.put("Help", new ToolbarAction(menu, "Help", Messages.getMessage("News", "Help"), Messages.getMessage("News", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));
        
        // The USDA entry exists only when provisioning reports this feature; without it the map
        // holds no such key, and the setActionVisible call for it below still runs.
        if( Provisioning.getInstance().hasFeature(2305843009213693960L) )
        {
            actions.put("USDA Grain/Livestock Reports", new ToolbarAction(menu, "USDA Grain/Livestock Reports", CVSModulesFactory.getInstance().getMenuLabel("USDA Grain/Livestock Reports"), CVSModulesFactory.getInstance().getMenuText("USDA Grain/Livestock Reports"), "Desktop USDA Grain Reports Small", "Desktop USDA Grain Reports Large", null, 'T', false, true));
        }
        
        if( FeatureGate.isEclipseOrFlagAg() )
        {
            actions.put("Publish", new ToolbarAction(menu, "Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems", "id_publish_new_frame"), "Hub Publish Small", "Hub Publish Large", null, '\0', false, true));
        }
        
        // Hiding changes only visibility; Print stays in the map, and NewsContentPane separately
        // disables Print and Send Email in its constructor.
        setActionVisible("Print", false);
        setActionVisible("Delete tab", false);
        setActionVisible("Displayed News", false);
        setActionVisible("Search News", false);
        setActionVisible("Preferences", false);
        setActionVisible("Video Help", false);
        setActionVisible("Help", false);
        setActionVisible("USDA Grain/Livestock Reports", false);
        
        // Called last, after all entries are added and hidden.
        reloadActions();
    }


    /**
     * Returns the same fixed file name on every call, independent of any state.
     */
    public String isFillGaps()
    {
        return "toolsbar_news.xml";
    }

}
