/*
 * Builds, once at class load, a toggleable button definition for each tool ChartToolsManager
 * lists, taking each button's enabled default from its tool, then appends three fixed buttons.
 */
package CVS.charts.toolbar;

import CVS.charts.tools.ChartToolsManager;
import CVS.charts.tools.ToolDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the tool pad buttons definitions.
 */
public class ToolbarButtons {

    /**
     * A raw list of ToolButtonDef, filled in the static initializer and ordered as the manager's
     * tools followed by the fixed buttons.
     */
    public static final List buttons;

    static {
        buttons = createButtons();
    }

    private static List createButtons() {
        List result = new ArrayList();

        for (ToolDescriptor tool : (Iterable<ToolDescriptor>) ChartToolsManager.getInstance().getAllTools()) {
            result.add(new ToolButtonDef(
                    tool.getId(),
                    tool.getSmallIcon(),
                    tool.getLargeIcon(),
                    tool.getTooltipKey(),
                    true, tool.isEnabled()
            ));
        }


        // The pad show/hide button toggles.
        result.add(new ToolButtonDef(
                "Show/Hide Primitives Pad",
                "Show/Hide Primitives Pad",
                "Show/Hide Primitives Pad large",
                "Show/Hide Primitives Pad",
                true, true ));

        // The two erase buttons are defined as not toggleable.
        result.add(new ToolButtonDef(
                "Erase",
                "Erase",
                "Erase large",
                "erase_tooltip",
                false, true ));
        result.add(new ToolButtonDef(
                "Erase All",
                "Erase All",
                "Erase All large",
                "erase_all_tooltip",
                false, true ));

        return result;
    }
}
