package CVS.quotes.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Text cell whose text color can show a status: okColor for 0, errorColor for 1, the foreground
 * color otherwise.
 */
class HighlightedCell extends CharTextRenderer {
	
	private Color okColor    = Color.GREEN;
	private Color errorColor = Color.RED;
	// 0 = ok, 1 = error, anything else uses the foreground color
	private int   status     = 2;
	
	
    public HighlightedCell (
            final QuotePagesInfo info, 
            final RepaintScheduler rscheduler,
            final TextMetrics textMetrics) {
        super(info,rscheduler,textMetrics);
    }
    
	@Override
    public void paintAt ( 
			final Graphics     g, 
			final int          offset,
			final int          y,
			final int          se,
			final boolean      skipClearing) {
		// Set the clip
	    final Rectangle oldClip = g.getClipBounds();
		// With skipClearing set, the caller's clip is kept and neither background nor highlight is
		// drawn.
		if (!skipClearing)
		{
	        updateClip(oldClip);
	        g.setClip(clipBounds);
		}
	
    	// Initialize it with default colors.
		 Color b = background;
		 Color f = foreground;
		 // In case of the Highlighted mode, instead of the selected row highlight, reverse color here.
		 if (!skipClearing && highlighted) {
             b  = highlightBackground;
             f  = highlightForeground;
         }
		 
		 g.setFont(metrics.getFont());
		 
		 if (text == null)
			 text="";
		 final int w = measureText(g,text);
		 int  xpos       =0;
	     // Centers the text line vertically. With a cell height of 20, font height 14, ascent 11
	     // and leading 0, the baseline is (20-14)/2 + 11 = 14 below bounds.y + y.
	     int  ypos       = bounds.y + y + ((bounds.height - g.getFontMetrics().getHeight()) >> 1) + (g.getFontMetrics().getAscent()) 
				+ (g.getFontMetrics().getLeading());
		 
		 // Draw the text (1 = left, 0 = right, 2 = center)
		 if (alignment == 1) {
			 xpos= bounds.x + offset + 4;
		 }
		 else if (alignment == 0) {
			 // Right alignment leaves 3 px at the right edge, and left alignment leaves 4 px at
			 // the left edge. Any alignment other than 0, 1 or 2 leaves xpos at 0.
			 xpos= bounds.x + bounds.width - w + offset - 3;
		 }
		 else if (alignment == 2) {
		     // A cell 100 wide with text 40 wide puts the text 30 px in from bounds.x + offset.
		     xpos= bounds.x + ((bounds.width - w) >> 1) + offset;
		 }
		 
		 // Fill the cell background unless clearing is skipped.
		 if (!skipClearing) {
		     g.setColor(b);
		     g.fillRect(
			     bounds.x + offset, 
			     bounds.y + y, 
			     bounds.width,
			     bounds.height);
		 }
         
		 if (status == 0) {
		     g.setColor(okColor);
		 } else if (status == 1) {
             g.setColor(errorColor);
		 } else {
		     g.setColor(f);
		 }
         
		 // Without clearing, the text is always black, overriding the status colors.
		 if (skipClearing)
		     g.setColor(Color.BLACK);
		 
		 // Draw the text in the region
		 drawText(g,computeTextBounds(xpos,ypos,bounds.width,bounds.height), text);
	
		 // Set the border
		 g.setColor(borderColor);
		 g.drawRect(bounds.x + offset, bounds.y + y, bounds.width, bounds.height);
	
		 // Reset the clip
		 if (!skipClearing)
		 {
		    g.setClip(oldClip.x,oldClip.y,oldClip.width,oldClip.height);
		 }
    	}
	    
    void setOkColor(final Color okColor) {
        this.okColor = okColor;
    }
    
    void setErrorColor(final Color errorColor) {
        this.errorColor = errorColor;
    }

    public void setStatus(final int status) {
        this.status = status;
        
    }

}
