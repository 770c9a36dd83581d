/*
 * Holds one ColorSettings and one TooltipSettings, each created in the constructor and kept for
 * the object's lifetime. copyFrom copies values into them instead of replacing them.
 */
package CVS.options.chain;

import CVS.orderentry3.ColorSettings;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;

/**
 * Color and font settings applied to the items of a rendered cell.
 */
public
        class RendererSettings {

    private ColorSettings tableStyle;
    private TooltipSettings fontStyle;

    public RendererSettings() {
        tableStyle = new ColorSettings();
        fontStyle = new TooltipSettings();
    }

    public ColorSettings getTableStyle() {
        return tableStyle;
    }

    public TooltipSettings getFontStyle() {
        return fontStyle;
    }

    public void copyFrom(RendererSettings c) {
        // A failure is reported rather than thrown, and it can leave the colors copied without the
        // other settings.
        try {
            tableStyle.getColorScheme().copyColorsFrom(c.getTableStyle().getColorScheme());
            fontStyle.getSettings().copySettingsFrom(c.getFontStyle().getSettings());
        } catch (Throwable thr) {
            ErrorReporter.report(thr, getClass());
        }
    }
}
