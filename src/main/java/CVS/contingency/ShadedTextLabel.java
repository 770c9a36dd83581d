/*
 * A gradient button that paints at 45% opacity while disabled and, when a non-blank secondary text
 * is set, overlays that text in white on a black box at its top-left corner.
 */
package CVS.contingency;

import CVS.ComponentsV2.toolbar.GradientButton;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

class ShadedTextLabel extends GradientButton {

    private Composite fadeComposite = AlphaComposite.getInstance(
            AlphaComposite.SRC_OVER, 0.45f);

    private String text2;

    public ShadedTextLabel(String label)
    {
            super(label);
    }

    @Override
	public void paintComponent(Graphics g)
    {
            Graphics2D g2 = (Graphics2D) g;

            // The caller's composite is saved and restored at the end, so the fade does not carry
            // into later painting.
            Composite composite = g2.getComposite();
            if (!isEnabled())
                    g2.setComposite(fadeComposite);

            super.paintComponent(g);

            if ((text2 != null) && (text2.trim().length() > 0)) {
                    int left = 0, top = 0;
                    // paint the hint
                    FontMetrics metrics = g.getFontMetrics();   
                    g.setColor(Color.BLACK);
                    // The box is one pixel wider than the text and four pixels shorter than a
                    // line; the baseline is raised two pixels to fit.
                    g.fillRect(left, top, metrics.stringWidth(text2) + 1, metrics
                            .getHeight()-4);
                    g.setColor(Color.WHITE);
                    g.drawString(text2, left + 1, top + metrics.getAscent()- 2);
            }
            g2.setComposite(composite);
    }

    public void setText2(String text2)
    {
            this.text2 = text2;
    }
 
   
}
