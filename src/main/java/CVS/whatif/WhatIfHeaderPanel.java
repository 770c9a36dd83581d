/*
 * Fixed-height banner for the what-if view. It paints a solid background, an icon near the right
 * edge, and the localized title in a bold 24-point font with a one-pixel shadow. The gradients
 * depend on the panel size, so paintComponent recomputes them whenever the size changes.
 */
package CVS.whatif;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.i18n.Messages;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

class WhatIfHeaderPanel extends ComponentPanel
{
  private Font titleFont;

  private String title;
  private GradientPaint backgroundPaint;
  private GradientPaint textPaint;
  private GradientPaint glowPaint;
  private Composite glowComposite;
  private Dimension panelSize;
  private Color textColor = Color.WHITE;
  private Color textGradientColor = new Color(232, 246, 253);

  public WhatIfHeaderPanel()
  {
    super();
    title = Messages.getMessage("Options", "id_action_what_if");
    panelSize = new Dimension();
    titleFont = FontFactory.getFontByFamily(
      FontFamily.FAMILY_VERDANA, 24.0f, FontStyle.STYLE_BOLD);
    // panelSize starts at 0 by 0, so these first gradients are replaced on the first paint at a
    // real size.
    updateGradients();
    setHeight2(50);
  }

  @Override
  public void paintComponent(Graphics g)
  {
    Map old;
    RenderingHintsCache cache;
    Dimension title_size;
    Graphics2D g2;
    Dimension s;

    s = getSize();

    if(!s.equals(panelSize)) {
      panelSize = s;
      updateGradients();
    }

    g2 = (Graphics2D)g;

    g2.setPaint(backgroundPaint);
    g2.fillRect(0, 0, panelSize.width, panelSize.height);
    // The icon sits 40 pixels left of the right edge and 10 pixels down.
    g2.drawImage(IconLoader.loadIcon("Options What If Calculator large").getImage(), panelSize.width-40, 10, null);

    if(title != null && title.trim().length() > 0) {
      g2.setFont(titleFont);
      g2.setPaint(textPaint);

      cache = RenderingHintsCache.getInstance();
      old = cache.getHints(g2);

      // render the title with the desktop rendering hints
      cache.setHints(g2, cache.getDesktopHints());

      title_size = cache.getStringSize(g2, titleFont, title);

      int x = 10;
      // The baseline sits at the mean of the panel and text heights: a 50-pixel panel and 28-pixel
      // text give (50 + 28) >> 1 = 39.
      int y = (panelSize.height + title_size.height) >> 1;

      g2.setPaint(new Color(0x0a, 0x24, 0x6a));
      // A dark shadow copy is drawn one pixel down and right, then the gradient text is drawn over
      // it.
      g2.drawString(title, x + 1, y + 1);
      g2.setPaint(textPaint);
      g2.drawString(title, x, y);

      cache.setHints(g2, old);
    }
  }

  private void updateGradients()
  {
    Color headerColor = new Color(85,101,121);
    backgroundPaint =
      new GradientPaint(0, 0, headerColor,
        0, panelSize.height, headerColor, false);

    glowPaint = new GradientPaint(0, 0, new Color(0x0a, 0x24, 0x6a),
      panelSize.width / 3, panelSize.height, new Color(0xa6, 0xca, 0xf0, 0), true);

    glowComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    // The text fades vertically from white at y = 15 to pale blue at height - 15, for example from
    // 15 to 35 in a 50-pixel panel.
    textPaint = new GradientPaint(0, 15, textColor, 0,
      panelSize.height-15, textGradientColor, false);
  }
}
