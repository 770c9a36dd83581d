package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

////////////////////////////////////////////////////////////////////////////
// Painter for the rotated y axis label.
////////////////////////////////////////////////////////////////////////////
class RotatedLabelPainter extends LifecycleObject
{
    // Settings
    private PlotterSettings settings;
    
    // Label font
    private Font labelFont;
    
    
    public RotatedLabelPainter(PlotterSettings chartSettings)
    {
        settings = chartSettings;
        // Fixed 24 point label font, created once per painter.
        labelFont = FontFactory.deriveFontBySize(
            FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 24.0f);
    }//ctor
    
    
    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        }
        settings = null;
        super.release();
    }//end release
    
    
    /**
     * Paints the text.
     * @param g Graphics
     * @param selectedMetric OutputMeasure
     * @param selectedMetricNameWidth int
     * @param selectedMetricNameHeight int
     */
    public void paintLabel(Graphics g,
                           OutputMeasure selectedMetric,
                           int selectedMetricNameWidth,
                           int selectedMetricNameHeight)
    {
        Graphics2D g2d = (Graphics2D)g;
        
        // Get text
        String text = LabelFormatter.valueLabel(selectedMetric);
        
        // Get text position
        g2d.setFont(labelFont);
        FontMetrics fm = g2d.getFontMetrics();
        // Centers the text along the height of the label area; for a height of 200 and a text
        // width of 80, xPos is 60.
        int xPos = (selectedMetricNameHeight - fm.stringWidth(text)) / 2;
        // Ascent as the baseline puts the top of the glyphs at the left edge of the area after
        // rotation.
        int yPos = fm.getAscent();
        
        // Save transformation
        AffineTransform origTransform = g2d.getTransform();
        
        // Rotate
        g2d.rotate(-Math.PI / 2.0d);
        // After the -90 degree rotation, this translation makes the text run upward from the
        // bottom of the area. With a height of 200 and xPos 60, the text spans device y from 140
        // up to 60.
        g2d.translate(-1 * selectedMetricNameHeight, 0);
        
        // Draw the text
        PlotterSettings set = settings;
        if(set != null)
        {
            // No settings after release, so nothing is drawn.
            StyledGraphics graphics = new StyledGraphics(g, set.getColor(ColorKey.REFERENCE));
            graphics.drawText(text, xPos, yPos);
            // Restores the hints before the transform is reset; the 24 point font stays set on g.
            graphics.release();
        }
        
        // Restore transformation
        g2d.setTransform(origTransform);
    }//end paintLabel
    
}//end class RotatedLabelPainter
