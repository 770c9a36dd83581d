/*
 * Swing panel with one checkbox for the rollover icons option. It works on its own copy of the
 * settings passed in, so the caller's object is untouched. getSettings writes the checkbox state
 * into that copy and returns it. buildUi lays out a single left-aligned row.
 */
package CVS.chart.rollover;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Settings panel for rollover visualisation.
 *
 */
public class RolloverSettingsPanel extends ComponentPanel {
    private RolloverSettings settings;
    private CVSCheckBox iconsCheckBox;

    public RolloverSettingsPanel(RolloverSettings settings) {
        // A copy is taken so that edits in the panel do not reach the caller's settings until
        // getSettings is read.
        this.settings = new RolloverSettings(settings);
        iconsCheckBox = new CVSCheckBox("", Messages.getMessage("Charts", "id_rollover_icons_enabled"));
        buildUi();
        // The checkbox starts unselected and is ticked only when the passed settings have icons
        // enabled.
        if (settings.isIconsEnabled()) iconsCheckBox.setSelected(true);
    }

    @Override
    public void destroy() {
        if (canClose()) return;
        iconsCheckBox.dispose();
        // This releases the panel's copy, the same object that getSettings returns.
        settings.release();
        super.destroy();
    }

    public RolloverSettings getSettings() {
        settings.setIconsEnabled(iconsCheckBox.isSelected());
        return settings;
    }

    private void buildUi() {
        // The row height is the default plain font height plus 6, but never less than 20. A font
        // height of 16 gives 22, and a height of 10 gives 20.
        int cyRow = Math.max(20, FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 6);

        {
            // The row holds a 5-pixel strut, then the checkbox, then glue that keeps the checkbox
            // at the left, at the fixed row height.
            ComponentPanel top = new ComponentPanel();
            top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
            top.add(Box.createHorizontalStrut(5));
            top.add(iconsCheckBox);
            top.add(Box.createHorizontalGlue());
            top.setHeight2(cyRow);

            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.add(top);
        }
    }
}
