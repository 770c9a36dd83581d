/*
 * Provides the layered theme preview for news cards. It creates a NewsCardsPreviewContent whose
 * table height is scaled from the default font size. It re-applies the config colors before each
 * repaint and reports itself active only while FeatureGate.hasNewsCards() is true.
 */
package CVS.news.cards;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.FeatureGate;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;

public class NewsCardsThemePreview extends LayeredPreviewPanel
{
    public NewsCardsThemePreview(ModuleConfig module)
    {
        super(module);
    }

    @Override
    public void dispose()
    {
        // When canClose() returns true, nothing is disposed.
        if(canClose()) return;

        if(this.previewContent != null)
        {
            // The preview content is disposed before the superclass.
            this.previewContent.dispose();
        }
        super.dispose();
    }

    @Override
    protected ComponentPanel createContent()
    {
        try
        {
            this.previewContent = new NewsCardsPreviewContent(this);

            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // The table height comes from SwingUtils2.linearScale(150, 300, font size); the width
            // is this panel's current preferred width.
            double h = SwingUtils2.linearScale(150, 300, font.getSize());
            Dimension size = new Dimension(getPreferredSize().width, (int)h);

            this.previewContent.getTable().setPreferredSize(size);
            this.previewContent.setFont(font);

            return previewContent;
        }
        catch(Throwable t)
        {
           ErrorReporter.report(t, getClass(), "CVSNewsCardsThemePreview.createContentPane() - ");
        }
        return null;
    }

    @Override
    public boolean isActive()
    {
        boolean enabled = FeatureGate.hasNewsCards();
        return enabled;
    }

    @Override
    public void repaintPreview()
    {
        // The colors are read again from the config before the superclass repaints, so the preview
        // shows the latest edits.
        if(this.previewContent != null)
        {
            this.previewContent.buildLayout();
        }
        super.repaintPreview();
    }

    /**
     * Stays null until createContent succeeds; dispose and repaintPreview check for that.
     */
    private NewsCardsPreviewContent previewContent;
}
