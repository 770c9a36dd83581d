/*
 * Reacts to byte events by advancing two guided popup sequences when their current step is the
 * write-new-formula step. For accepted events it checks the indicator popup menu and then the
 * function popup menu. Each menu whose step matches shows its rebuild step anchored to the host
 * container's "Build All" button and then moves on to its next step.
 */
package CVS.indicator.builder;

import CVS.autocomplete.ByteListener;

import java.awt.Component;
import java.util.Objects;

class FormulaRebuildListener implements ByteListener {
    //-------------------------------------------------------------------------
    final IndicatorBuilderPanel panel;

    //-------------------------------------------------------------------------
    FormulaRebuildListener(IndicatorBuilderPanel owner) {
        panel = Objects.requireNonNull(owner);
    }

    //-------------------------------------------------------------------------
    // implement interface ByteListener

    public void accept(byte event) {
        // Only event values 0 to 6 pass this check; any other byte, including negative values, has
        // no effect.
        if ((event == 0)
                || (event == 1)
                || (event == 2)
                || (event == 3)
                || (event == 4)
                || (event == 5)
                || (event == 6)) {

            if (panel.indicatorPopupMenu.isPopupSelected("id_popup_write_new_component_formula")) {
                Component parent;

                parent = panel.getHostContainer().getButton("default", "Build All");
                panel.indicatorPopupMenu.showPopup("id_popup_rebuild_custom_indicator", parent, 3);
                panel.indicatorPopupMenu.next();
            }

            // Checked independently of the indicator menu, so a single event can advance both
            // menus.
            if (panel.functionPopupMenu.isFunctionSelected("id_popup_write_new_function_formula")) {
                Component parent;

                parent = panel.getHostContainer().getButton("default", "Build All");
                panel.functionPopupMenu.addFunctionTo("id_popup_rebuild_custom_function", parent, 3);
                panel.functionPopupMenu.next();
            }
        }
    }
}
