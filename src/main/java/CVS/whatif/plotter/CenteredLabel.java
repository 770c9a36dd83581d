package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Paints a centered title string 
 */
class CenteredLabel extends LifecycleObject
{
    /** Private settings */
    private PlotterSettings settings;
    
    /** Font to use*/
    private Font font;
    
    /**
     * @param settings new settings to use for painting
     */
    public CenteredLabel(PlotterSettings settings) 
    {
    	this.settings = settings;
    	this.font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 24.0f);
    }
    
    
    /** 
     * release all attachements to enable GC 
     */
    @Override
    public void release()
    {
    	// A second call returns here, so releasing twice is harmless.
    	if (isReleased2())
    		return;
    	
    	this.settings = null;
    	super.release();
    }
    
    /** 
     * Renders a centered string
     * @param g graphic context to draw to
     * @param series type to describe
     * @param canvasWidth width of canvas
     * @param topPos Y top pos of label
     */
    public void paintCenteredText(Graphics g, InputVariable series, int canvasWidth, int topPos)
    {
    	Graphics2D g2d = (Graphics2D)g;
		String label = LabelFormatter.typeLabel(series);
		
		g2d.setFont(this.font);
		FontMetrics fm = g2d.getFontMetrics();
		
    	// Centers the label horizontally. For example, a canvas 400 wide and a label 120 wide give
    	// x = 140. A label wider than the canvas gives a negative x.
    	int x = (canvasWidth - fm.stringWidth(label) ) / 2;
    	int y = fm.getAscent();
    	
    	// Copied to a local because release() nulls the field. After release nothing is drawn.
    	PlotterSettings currentSettings = this.settings;
    	if (currentSettings != null)
    	{
    		StyledGraphics sg = new StyledGraphics(g, currentSettings.getColor(ColorKey.REFERENCE));
    		sg.drawText(label, x, y);
    		sg.release();
    	}
    }
}
