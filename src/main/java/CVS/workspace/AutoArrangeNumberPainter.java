/*
 * Paints a number centered inside an icon's rectangle. paint chooses the font and whether to draw
 * an outline from the icon and toolbar settings. drawNumber then centers the text, switches to the
 * desktop rendering hints, draws the text and puts back the original color and hints. The count is
 * set beforehand through setCount or setNumber, and both write the same field.
 */
package CVS.workspace;

import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.util.ErrorReporter;
import CVS.util.Painter;
import CVS.icons.IconConfig;
import CVS.M.panels.LayoutVersion;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

//This renderer is for inner number draw on icon
class AutoArrangeNumberPainter implements Painter {
	
	/**
	 * Drawn as its decimal string, so a negative count keeps its minus sign.
	 */
	private int number=0;
	
	private Color fillColor=Color.WHITE;
	
	private Color outlineColor=Color.BLACK;
	
	AutoArrangeNumberPainter(WorkspacesFrame frame) {
	}
	
	/**
	 * Sets the frame count drawn inside the icon.
	 */
	void setCount(int number) {
		this.number = number;
	}

	@Override
	public void paint(Graphics g, int x, int y, int w, int h) {
		try{
			// The bold 14-point font is derived every time but only applied when the number is
			// shown plainly.
			Font iconFont=g.getFont().deriveFont(Font.BOLD, 14.0F);
			Color initialColor=g.getColor();

			String text=String.valueOf(number);
			
			// With the 2024 icon layout and large icons, the text uses the bold font and gets no
			// outline; otherwise the current font is kept and an outline is drawn.
			if(isShowingNumber()){
				g.setFont(iconFont);
			}

			// The metrics are read after the font change, so the width and ascent match the font
			// actually drawn.
			FontMetrics m=g.getFontMetrics();
			
			boolean drawOutline=!isShowingNumber(); 
			drawNumber(g, x, y, w, h, m, text, initialColor, drawOutline);
		}catch(Throwable t){
			ErrorReporter.report(t, this.getClass(),"Exception when painting the frames auto-arrange number inside the icon");
		}
	}
	
	private boolean isShowingNumber(){
		return
		IconConfig.getInstance().getIconsTypeEnum()==LayoutVersion.V2024&&
		ToolbarSettings.getInstance().isLargeIcons();
	}

	
	private void drawNumber(Graphics g, int x, int y, int w, int h,
			FontMetrics m, String text, Color initialColor, boolean drawOutline) {
		int width=m.stringWidth(text);
		int height=m.getAscent();	
		
		// Example: x=y=0, w=h=24, text width 8 and ascent 11 give left (24-8)/2 = 8 and baseline
		// (24+11)/2-1 = 16.
		int left=x+(w-width)/2;
		int top=y+(h+height)/2-1;

		Graphics2D g2d=(Graphics2D)g;
		RenderingHintsCache cache=RenderingHintsCache.getInstance();
		Map originalHints=cache.getHints(g2d);
		cache.setHints(g2d, cache.getDesktopHints());
		
		// Eight copies offset by one pixel around the center form the outline, and the fill pass
		// then covers the middle.
		if(drawOutline){
			g.setColor(outlineColor);
			g.drawString(text, left-1, top-1);
		    g.drawString(text, left-1, top);
		    g.drawString(text, left-1, top+1);
		    g.drawString(text, left, top-1);
		    //no need to draw the text at the center in outline color
		    g.drawString(text, left, top+1);
		    g.drawString(text, left+1, top-1);
		    g.drawString(text, left+1, top);
		    g.drawString(text, left+1, top+1);
		}
	    
		g.setColor(fillColor);
	    g.drawString(text, left, top);

		// Putting back the color and hints leaves the Graphics as it was for whatever paints next.
		g.setColor(initialColor);
		
		cache.setHints(g2d, originalHints);

	}

	final void setNumber(int number) {
		this.number=number;
	}

}
