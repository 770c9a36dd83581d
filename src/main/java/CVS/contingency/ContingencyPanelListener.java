/*
 * Routes toolbar clicks to the template model. The editor command opens the editor. Any other
 * command is taken as a template id: a selected GradientButton activates that template, and a
 * deselected one clears the active template. Commands for other tools are ignored.
 */
package CVS.contingency;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.toolbar.GradientButton;

import java.awt.Component;
import java.util.Objects;

class ContingencyPanelListener implements StringActionListener {

    final ContingencyPanel panel;

    ContingencyPanelListener(final ContingencyPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String command) {
        if (command.equals("contingency_templates")) {
            panel.model.showEditor();
        } else {
            Component guiComponent = panel.getGroupTool("default", command);
            if (guiComponent instanceof GradientButton) {
                // The button's toggle state has already changed by the time this runs, so a
                // selected button means the user just turned it on.
                if (((GradientButton) guiComponent).isSelected2()) {
                    panel.model.setActiveTemplate(
                      panel.model.findTemplate(command)
                    );
                } else {
                    panel.model.setActiveTemplate(null);
                }
            }
        }
    }
}
