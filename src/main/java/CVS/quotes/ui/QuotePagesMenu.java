/*
 * Builds the quote pages toolbar. It creates one parent action, named from the module's display
 * name, and then child actions for font size, print, preferences, help and items behind feature
 * gates, each stored in the inherited actions map under its identifier. Only the parent goes into
 * the ordered list; the children are reached through the map by key. Several children are hidden
 * by default, and reloadActions runs last, after every action and visibility setting is in place.
 */
package CVS.quotes.ui;

import CVS.contentpanes.CVSModulesFactory;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;
import CVS.FeatureGate;

public class QuotePagesMenu extends ActionManager
{
    public QuotePagesMenu (String name)
    {
        super(name);

        // This is the parent action. Each child below passes it as its first argument, so it has
        // to be created before them.
        ToolbarAction menuAction = new ToolbarAction(CVSModulesFactory.toDisplayName("Quote Pages"),
                Messages.getMessage("QuotePages", "menu_quote_pages"), "", null, null);
        this.orderedActions.add(menuAction);

        // Refresh is added only when isRefreshHidden returns false, and the implementation shown
        // never does.
        if (!this.isRefreshHidden())
            this.actions.put("Refresh", new ToolbarAction(menuAction, "Refresh", Messages.getMessage("QuotePages", "menu_refresh"), Messages.getMessage("QuotePages", "menu_refresh_tooltip"), "Refresh", "Refresh large", KeyStrokes.altR, 'R', false, true));

        // Each child repeats its map key as its second argument and takes its label and tooltip
        // from the QuotePages message bundle.
        this.actions.put("Decrease font size", new ToolbarAction(menuAction, "Decrease font size", Messages.getMessage("QuotePages", "menu_decrease_font"), Messages.getMessage("QuotePages", "menu_decrease_font_tooltip"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
        this.actions.put("Increase font size", new ToolbarAction(menuAction, "Increase font size", Messages.getMessage("QuotePages", "menu_increase_font"), Messages.getMessage("QuotePages", "menu_increase_font_tooltip"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));
        // Print and Preferences both use the mnemonic 'P'.
        this.actions.put("Print", new ToolbarAction(menuAction, "Print", Messages.getMessage("QuotePages", "menu_print"), Messages.getMessage("QuotePages", "menu_print_tooltip"), "Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true));

        // Build UDS:
        if (FeatureGate.isDevOrEclipseFeatureFive())
        {
            // This action takes both its label and its tooltip from one MenuItems key, and it
            // passes true where the other children pass false.
            this.actions.put("id_build_uds", new ToolbarAction(menuAction, "id_build_uds", Messages.getMessage("MenuItems", "id_build_uds"), Messages.getMessage("MenuItems", "id_build_uds"), "UDS Small", "UDS Large", KeyStrokes.altB2, 'B', true, true));
        }

        this.actions.put("Preferences", new ToolbarAction(menuAction, "Preferences", Messages.getMessage("QuotePages", "menu_properties"), Messages.getMessage("QuotePages", "menu_properties_tooltip"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
        this.actions.put("Video Help", new ToolbarAction(menuAction, "Video Help", Messages.getMessage("QuotePages", "menu_video_help"), Messages.getMessage("QuotePages", "menu_video_help_tooltip"), "Video Help", "Video Help large", KeyStrokes.altV, 'V', false, true));
        this.actions.put("Help", new ToolbarAction(menuAction, "Help", Messages.getMessage("QuotePages", "menu_help"), Messages.getMessage("QuotePages", "menu_help_tooltip"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));


        // Publish Panel
        if (FeatureGate.isPublishEnabled())
        {
            // Publish has no keystroke and uses '\0' as its mnemonic. Like Build UDS, it reuses
            // one MenuItems key for both label and tooltip.
            this.actions.put("Publish", new ToolbarAction(menuAction, "Publish", Messages.getMessage("MenuItems", "id_publish_new_frame"), Messages.getMessage("MenuItems", "id_publish_new_frame"), "Hub Publish Small", "Hub Publish Large", null, '\0', false, true));

        }

        // by default these actions are hidden
        this.setActionVisible("Refresh", false);
        // These actions are created but hidden. They stay in the map, so setActionVisible can
        // reveal them later by the same key.
        this.setActionVisible("Print", false);
        this.setActionVisible("Preferences", false);
        this.setActionVisible("Video Help", false);
        this.setActionVisible("Help", false);
        // This runs after all puts and visibility changes, so the actions are reloaded from their
        // final state.
        this.reloadActions();
    }

    private boolean isRefreshHidden ()
    {
        return true;
    }

    @Override
    public String isFillGaps ()
    {
        // Gives the base class the toolbar XML file name toolsbar_qpages.xml.
        return "toolsbar_qpages.xml";
    }
}
