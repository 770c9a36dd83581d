/*
 * Paints a 50-pixel-high banner: a flat background, then the localized build title drawn as a dark
 * copy shifted one pixel right and down and again on top with a vertical gradient. The gradients
 * depend on the height, so paintComponent rebuilds them through updatePaints whenever the size
 * differs from lastSize, which starts as a zero dimension.
 */
package CVS.uds.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class BuildUdsTitlePanel extends CVS.ComponentsV2.ComponentPanel {

    private Font titleFont;
    private GradientPaint titlePaint;
    private GradientPaint backgroundPaint;
    private Dimension lastSize;
    private Color highlightColor = Color.WHITE;
    private Color bottomColor = new Color (232, 246, 253);
    private String title = CVS.i18n.Messages.getMessage ("MenuItems", "id_build_uds");

 
    public BuildUdsTitlePanel()
    {
		lastSize = new Dimension ();
		titleFont = CVS.ComponentsV2.FontFactory.getFontByFamily (CVS.ComponentsV2.FontFamily.FAMILY_VERDANA, 24f, CVS.ComponentsV2.FontStyle.STYLE_BOLD);
		updatePaints ();
		setHeight2 (50);
    }


    @Override
    public void paintComponent(Graphics g1) {
        Dimension dimension = getSize();
        if (!dimension.equals(lastSize)) {
            lastSize = dimension;
            updatePaints();
        }
        
        Graphics2D g2 = (Graphics2D)g1;
        g2.setPaint(backgroundPaint);
        g2.fillRect (0, 0, lastSize.width, lastSize.height);
        if (title != null && title.trim ().length() > 0) 
        {
		    int gap = 10;
		    g2.setFont(titleFont);
		    g2.setPaint(titlePaint);
		    CVS.ComponentsV2.display.RenderingHintsCache cache = CVS.ComponentsV2.display.RenderingHintsCache.getInstance();
			Map renderingHints = cache.getHints (g2);
			// Desktop text hints apply only while the title is drawn; the hints saved just above
			// are restored afterwards so later painting on this Graphics is unaffected.
			cache.setHints (g2, cache.getDesktopHints ()); 
		    Dimension packetSize = cache.getStringSize (g2, titleFont, title);
		    // Baseline = (height + text height) / 2; at height 50 with a reported text height of
		    // 24 that is (50 + 24) >> 1 = 37.
		    int centerY = (lastSize.height + packetSize.height) >> 1;
            g2.setPaint (new Color (10, 36, 106));
		    g2.drawString(title, gap + 1, centerY + 1);
            g2.setPaint (titlePaint);
		    g2.drawString(title, gap, centerY);
			cache.setHints (g2, renderingHints);
        }
    }


    private void updatePaints() {
        Color topColor = new Color (85, 101, 121);
        backgroundPaint = new GradientPaint(0.0F, 0.0F, topColor, 0.0F, lastSize.height, topColor, false);
        // The title gradient spans y = 15 to height − 15, e.g. 15 to 35 at height 50.
        titlePaint = new GradientPaint(0.0F, 15F, highlightColor, 0.0F, lastSize.height - 15, bottomColor, false);
    }
}
