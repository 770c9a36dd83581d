/*
 * Preview pane for the quote board theme, filled with a sample grid of quote cells. repaintPreview
 * copies the text and symbol colors from the theme into fresh QuoteBoardModel settings and applies
 * them to every cell. The cells themselves read the net change and thermometer colors straight
 * from the theme.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.Provisioning;
import CVS.properties.PropertyContainer;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;

public class QuoteBoardView extends LayeredPreviewPanel {
    /**
     * A 2 by 6 array that QuoteGridPanel's constructor fills and its paint and theme methods walk.
     */
    QuoteCell[][] cells;
    private QuoteGridPanel grid;

    public QuoteBoardView(ModuleConfig config) {
        super(config);
    }

    @Override
    protected ComponentPanel createContent() {
        grid = new QuoteGridPanel(this);
        grid.moveBy(400, 100);
        return grid;
    }

    @Override
    public void repaintPreview() {
        // Only four colors are copied. Every other property keeps the value a new QuoteBoardModel
        // starts with.
        PropertyContainer theme = buildTheme();
        grid.applyTheme(theme);
        grid.repaint();
    }

    private PropertyContainer buildTheme() {
        PropertyContainer theme = new QuoteBoardModel().getSettings();
        PropertyContainer settings = getConfig().getSettings();
        theme.getProperty("textForeground").setValue(settings.getProperty("Foreground Color").getValue());
        theme.getProperty("textBackground").setValue(settings.getProperty("Background Color").getValue());
        theme.getProperty("symbolForeground").setValue(settings.getProperty("Symbol Foreground Color").getValue());
        theme.getProperty("symbolBackground").setValue(settings.getProperty("Symbol Background Color").getValue());
        return theme;
    }

    @Override
    public boolean isActive() {
        // Shows the preview only when Provisioning reports the feature with this numeric id.
        return Provisioning.getInstance().hasFeature(1152921504606847488L);
    }
}
