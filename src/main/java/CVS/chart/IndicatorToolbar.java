/*
 * Toolbar with Load, Save, Delete, Default and Reset buttons, captions taken from the General
 * message bundle and no icons.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.i18n.Messages;

import java.util.Objects;

class IndicatorToolbar extends IndicatorButtonsPanel {
    final IndicatorsDialog panel;

    IndicatorToolbar(IndicatorsDialog panel) {
        super(panel);
         Objects.requireNonNull(panel);
         this.panel = panel;
        this.addButton("Load", Messages.getMessage("General", "Load"), null);
        this.addButton("Save", Messages.getMessage("General", "Save"), null);
        this.addButton("Delete", Messages.getMessage("General", "Delete"), null);
        this.addButton("Default", Messages.getMessage("General", "Default"), null);
        this.addButton("Reset", Messages.getMessage("General", "Reset"), null);
        // When the print option is off, all five buttons stay visible but disabled.
        if (!ChartOptions.isPrintEnabled()) {
            this.disableButton("Load");
            this.disableButton("Save");
            this.disableButton("Delete");
            this.disableButton("Default");
            this.disableButton("Reset");
        }
    }
}
