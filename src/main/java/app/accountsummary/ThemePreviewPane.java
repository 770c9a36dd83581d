/*
 * Preview layer whose content is a ColorPreviewChart, created in createContent. On each repaint
 * the chart is resized and recoloured before the base class repaints. It reports itself active
 * only for the Eclipse build type.
 */
package app.accountsummary;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.ComponentsV2.ComponentPanel;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

public class ThemePreviewPane extends LayeredPreviewPanel {

    private ColorPreviewChart preview;

    public ThemePreviewPane(ModuleConfig config) {
        super(config);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
        if (preview != null) {
            preview.destroy();
            preview = null;
        }
    }

    @Override
    protected ComponentPanel createContent() {
        preview = new ColorPreviewChart(this);
        return preview;
    }

    @Override
    public boolean isActive() {
        return AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE;
    }

    @Override
    public void repaintPreview() {
        if (preview != null) {
            // The chart is sized first so that updateColors lays it out against the current
            // preferred size.
            preview.setSize2(getPreferredSize());
            preview.updateColors();
        }
        super.repaintPreview();
    }


}
