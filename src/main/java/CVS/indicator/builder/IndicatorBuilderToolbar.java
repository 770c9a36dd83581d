/*
 * Sets up the indicator builder toolbar as an ActionManager: one group action labelled from the
 * localized menu name heads the ordered list, six keyed actions hang under it, three of them are
 * hidden, and the set is reloaded last. isFillGaps returns a fixed XML file name.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;

public class IndicatorBuilderToolbar extends ActionManager {
    public IndicatorBuilderToolbar(String clientId) {
        super(clientId);
        // The group action has an empty id and a zero mnemonic char; only it is added to
        // orderedActions, and the keyed actions reach it through the actionRef argument.
        ToolbarAction actionRef = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Indicator Builder")), "", (char) 0);
        orderedActions.add(actionRef);
        // Each entry's map key is also passed as its id, and setActionVisible below looks actions
        // up by that same string.
        actions.put("id_new_indicator_wizard", new ToolbarAction(actionRef,
                "id_new_indicator_wizard", Messages.getMessage("IndicatorBuilder", "id_new_indicator_wizard"), Messages.getMessage("IndicatorBuilder", "id_new_indicator_wizard"), "ib new indicator wizard small", "ib new indicator wizard large",
                false, true));
        actions.put("id_new_function_wizard", new ToolbarAction(actionRef,
                "id_new_function_wizard", Messages.getMessage("IndicatorBuilder", "id_new_function_wizard"), Messages.getMessage("IndicatorBuilder", "id_new_function_wizard"), "ib new function wizard small", "ib new function wizard large",
                false, true));

        actions.put("Build All", new ToolbarAction(actionRef,
                "Build All", Messages.getMessage("IndicatorBuilder", "Build All"), Messages.getMessage("IndicatorBuilder", "Build All"), "Rebuild Small", "Rebuild Large",
                false, true));
        // The last three entries also take a KeyStrokes value and a mnemonic letter, which the
        // first three omit.
        actions.put("Preferences", new ToolbarAction(actionRef,
                "Preferences", Messages.getMessage("Properties", "Properties"), Messages.getMessage("Properties", "Change the properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P',
                false, true));
        actions.put("Video Help", new ToolbarAction(actionRef,
                "Video Help", Messages.getMessage("News", "Video Help"), Messages.getMessage("News", "Video Help"), "Video Help", "Video Help large", KeyStrokes.altV, 'V',
                false, true));
        actions.put("Help", new ToolbarAction(actionRef,
                "Help", Messages.getMessage("OrderEntry", "Help"), Messages.getMessage("OrderEntry", "Help"), "Help", "Help large", KeyStrokes.altH, 'H',
                false, true));
        //invisible
        setActionVisible("Preferences", false);
        setActionVisible("Video Help", false);
        setActionVisible("Help", false);
        // Runs only after all six entries and the three hidden flags for Preferences, Video Help
        // and Help are in place.
        reloadActions();
    }

    @Override
    public String isFillGaps() {
        return "toolsbar_indicator_builder.xml";
    }

}
