/*
 * Paints one order as a marker shape on a Graphics2D, with an optional link glyph, badge diamonds,
 * label box, overlay quantity text and accessory glyph, all placed from the ChainSource's
 * coordinates, font, label style and flags. paint builds outlinePath and, for flag 3, fillPath,
 * then hands the same graphics context to the private helpers. hitsShape and hitsLabel test points
 * against the path and rectangle left by the most recent paint. The labelWidth field is set in
 * paint before buildHalfDiamondPath and drawOverlayQuantity read it. After release the order is
 * null and paint draws nothing.
 */
package CVS.orderentry3;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.accounts.combo.BitFlags;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Map;

/**
 * A delegate class for rendering an order marker and its label.
 */
public class OrderRenderer extends LifecycleObject
{
    /**
     * Shared by every instance; BasicStroke is immutable, so sharing it across renderers and
     * threads holds no per-paint state.
     */
    private static Stroke thinStroke  = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);  
    private static Stroke thickStroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
  
    /**
     * Source of all geometry, colours and flags; null after release, which makes paint and
     * drawLabel return early.
     */
    private ChainSource        order;
    /**
     * Created lazily on the first faded paint and then reused by this instance.
     */
    private AlphaComposite	   fadeComposite;
    
    /**
     * Holds the half-filled region for flag 3; drawOverlayQuantity and the accessory glyph clip to
     * it, so it must be rebuilt before they run.
     */
    private GeneralPath 	   fillPath;
    /**
     * The marker outline from the last paint; hitsShape tests against it.
     */
    private GeneralPath 	   outlinePath;
    /**
     * Bounds of the last painted label box; zero-sized when the style draws no box.
     */
    private Rectangle	       labelBounds;
    /**
     * Text width estimate from paint (one "X" per character, at least "XX"); read by
     * buildHalfDiamondPath and drawOverlayQuantity, and shadowed by a different local of the same
     * name later in paint.
     */
    private int                labelWidth;
    

    public OrderRenderer(ChainSource order)
    {
    super();
    
    this.order = order;
    fillPath   = new GeneralPath();
    outlinePath = new GeneralPath();
    labelBounds = new Rectangle();        
    }

    //------------------------------------
    // LifecycleObject overrides
    //------------------------------------

    @Override
    public synchronized void release()
    {
      // Returns early on a second call, so release can run more than once.
      if (isReleased2())
        return;
      
      fillPath.reset();
      outlinePath.reset();
      
      // Nulling the order turns later paint calls into no-ops; both methods are synchronized, so
      // this cannot happen in the middle of a paint.
      order = null;

      super.release();
    }

    //------------------------------------
    // The paint method
    //------------------------------------

    public synchronized void paint(Graphics2D gg) 
    {
    if (order == null)
        return;

    // The composite, font, colour, stroke and antialias hint are saved here and restored after the
    // catch, so the caller's state comes back even when painting throws.
    Composite	origComposite = gg.getComposite();
    Font		origFont      = gg.getFont();
    Color 		origColor     = gg.getColor();
    Stroke 		origStroke    = gg.getStroke();
 	Object 		origAntialias = gg.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
 	
 	try 
 	{
    Font	labelFont = order.getLabelFont();
    int 	fontSize   = labelFont.getSize();
    FontMetrics metrics = FallbackFont.getMetrics(labelFont);
	int	h = metrics.getHeight();

	gg.setFont(labelFont);
	gg.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	
	// faded orders are drawn translucent
	if (order.isFaded())
	    {
		if (fadeComposite == null)
			fadeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.30f);
	    gg.setComposite(fadeComposite);
	    }

	int x  = order.getLabelX();
	int y  = order.getY();
	int oh = order.getHeight();
        
    int width; 
    // The marker is shorter than the font's line height, and 2px shorter still for fonts above 25.
    // For example, h = 16 gives height 12.
    int height = (fontSize > 25 ? h - 6 : h - 4);
    int labelRenderX = x;
    
    // Both label styles nudge the marker 1px right; this also shifts the badge, link and box
    // positions derived from labelRenderX.
    if (order.getLabelStyle() == LabelStyle.SHORT_LABELS
        || order.getLabelStyle() == LabelStyle.DETAILED_LABELS) 
            labelRenderX += 1;
        
    // Centres the marker vertically in the order's row. For example, oh = 20 and height = 12 give
    // labelRenderY = y + 4.
    int labelRenderY = y + ((oh - height) >> 1);
    
    // Darkened twice from the tinted base colour; every later contrast choice (white or black
    // text) tests this colour.
    Color	diamondColor = ColorUtil.darken(ColorUtil.darken(order.tint(order.getBaseColor())));
   	gg.setStroke(thickStroke);
   	gg.setColor(diamondColor);

    String s = order.getText();
    // Short texts are widened to the width of "XX", so one- and two-character texts get the same
    // marker. A four-character text with a 7px "X" gives labelWidth 28 and width 48.
    int length = s.length();
    if (length < 3)
        labelWidth = metrics.stringWidth("XX");
    else
        labelWidth = metrics.stringWidth("X") * length;

    width = labelWidth + 20;

    // In icon-only style an accessory widens the marker by one more "X" to make room for its
    // glyph.
    if (order.hasAccessory() && order.getLabelStyle() == LabelStyle.ICON_ONLY) 
        width += metrics.stringWidth("X");
    
    buildDiamondPath(
                outlinePath,                 // path
	            labelRenderX,                // x
	            labelRenderY,                // y
	            width,                       // w
                height                       // h
	            );     
                
    // flag 3: half filled, flag 1: filled, flag 2: outlined
    BitFlags flags = order.getFlags();
    // Flag 3 is tested first and wins over 1 and 2; with no flags, only the highlight, if any,
    // outlines the marker.
    if (flags != null)
        {
        if (flags.hasFlag(3))
            {
            // For a half fill the whole outline is stroked, then only the left part built into
            // fillPath is filled.
            gg.draw(outlinePath);
            
            // fillPath keeps the half-fill shape; the badge code below uses its own path.
            buildHalfDiamondPath( 
                fillPath,                    // path         
                labelRenderX,                // x
                labelRenderY,                // y
                width,                       // w
                height                       // h
                );                
            gg.fill(fillPath);
            }
        else if (flags.hasFlag(1))
            gg.fill(outlinePath);
        else if (flags.hasFlag(2))
            gg.draw(outlinePath);
        }

    // The highlight is a thin, lighter stroke over the outline. The colour is then set back so the
    // glyphs drawn next use diamondColor.
    if (order.isHighlighted())
        {
        gg.setStroke(thinStroke);
    	gg.setColor(ColorUtil.lighten(diamondColor));
        gg.draw(outlinePath);
    	gg.setColor(diamondColor);
        }
            
    
    // This local differs from the field: each character gets one extra pixel, and short texts get
    // 3px more. It only moves the link, badge and label box leftwards. For "1234" with a 7px "X"
    // it is 32.
    int labelWidth = (length < 3 ? metrics.stringWidth("XX") + 3 : (metrics.stringWidth("X") + 1) * length);

    // In label styles the marker is a fixed 16px diamond, so labelRenderX + width lies past it.
    // Subtracting the local width pulls the glyph back. For example, x + 1 + 48 - 32 puts it at x
    // + 17, just right of the diamond.
    if (order.isLinked())
        {
        if (order.getLabelStyle() == LabelStyle.SHORT_LABELS
            || order.getLabelStyle() == LabelStyle.DETAILED_LABELS) 
            {
            labelRenderX -= labelWidth;
            }
            
        // link glyph beside the marker
        gg.setStroke(thinStroke);

        // The link glyph is a 6px stub at the row's vertical centre, the left half of an 8px
        // circle, a 2px dot drawn with the thick stroke, and a short tail line.
        gg.drawLine(
            labelRenderX + width, y + (oh >> 1),                             
            labelRenderX + width + 6, y + (oh >> 1));

        gg.drawArc(
            labelRenderX + width + 5, y + (oh >> 1) - 4,         
            8, 8,
            90, 180);
                
        gg.setStroke(thickStroke);
        gg.drawArc(
            labelRenderX + width + 8, y + (oh >> 1) - 1, 
            2, 2, 
            0, 360); 

        gg.setStroke(thinStroke);
        gg.drawLine(
            labelRenderX + width + 13, y + (oh >> 1), 
            labelRenderX + width + 11, y + (oh >> 1));  
        } 

    if (order.isBadged())
        {
        // The shift is skipped when linked, because the link block has already moved labelRenderX
        // left.
        if (
            (order.getLabelStyle() == LabelStyle.SHORT_LABELS
            || order.getLabelStyle() == LabelStyle.DETAILED_LABELS) 
            && !order.isLinked()
            ) 
            {
            labelRenderX -= labelWidth;
            }
        // With size 6 (w <= 7), buildDiamondPath takes its small-diamond branch, so the badge is a
        // true 6x6 diamond in any style. With oh = 20 the two are placed at y + 3 and y + 12.
        int size = 6;
        GeneralPath badgePath = new GeneralPath();

        buildDiamondPath(
                badgePath,
                labelRenderX + width,                                
                y + ((oh - size) >> 1) - 4,
                size,
                size
                );
        gg.fill(badgePath);
        
        buildDiamondPath(
                badgePath,
                labelRenderX + width,                             
                y + ((oh - size) >> 1) + 5,
                size,
                size
                );
        gg.fill(badgePath);
        }    
    
    // Stays empty for icon-only style; in that case the string is not drawn as a label box.
    String tempString = "";
    
    if (order.getLabelStyle() == LabelStyle.SHORT_LABELS)
         tempString = order.getShortLabel();
    if (order.getLabelStyle() == LabelStyle.DETAILED_LABELS)  
        tempString = order.getDetailedLabel();
    
    // The box gets 4px of horizontal padding and 2px of height beyond the font line, and is
    // centred in the row.
    int tempStringWidth  = metrics.stringWidth(tempString) + 4;
    int tempStringHeight = h + 2;
    
    // In label styles this becomes x + width + 13 - labelWidth. For example, x + 48 + 13 - 32 = x
    // + 29.
    int labelX = x + width + 12;
    int labelY = y + ((oh - tempStringHeight) >> 1);
        
    gg.setStroke(thinStroke);
    
    // Cleared on every paint so that hitsLabel is false whenever no label box is drawn this time.
    labelBounds.setSize(0, 0);
               
    // The current hints are saved and the cache's desktop hints are used only while text is drawn;
    // the saved hints are put back below.
    RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
    Map hintsMap = hintsCache.getHints(gg);
    hintsCache.setHints(gg, hintsCache.getDesktopHints());
    
    if (
        order.getLabelStyle() == LabelStyle.SHORT_LABELS
        || order.getLabelStyle() == LabelStyle.DETAILED_LABELS
        )
        {
        labelX -= (labelWidth - 1);
        labelBounds.setBounds(labelX, labelY, tempStringWidth, tempStringHeight);
            
        drawLabel(
            gg,
            tempString,
            labelX,
            labelY,
            tempStringWidth,
            tempStringHeight
            ); 
        labelX += tempStringWidth;
        }
    else if (
        order.getLabelStyle() == LabelStyle.ICON_ONLY
        && order.hasIcon()
        ) 
        {
        // The quantity text is drawn inside the marker only in icon-only style, and only when the
        // order has an icon.
        drawOverlayQuantity(
            gg, 
            String.valueOf(s), 
            labelRenderX, 
            labelRenderY, 
            width, 
            height
            );
        }     
    hintsCache.setHints(gg, hintsMap);  
    
    // accessory glyph: a circle with two hands
    if (order.hasAccessory())
        {
    	// Restarts from x because the link and badge blocks may have moved labelRenderX left.
    	labelRenderX = x;
        
        if (order.getLabelStyle() == LabelStyle.SHORT_LABELS
            || order.getLabelStyle() == LabelStyle.DETAILED_LABELS) 
                labelRenderX += 1;
            
        if (flags.hasFlag(1))
            gg.setColor((ColorUtil.isDark(diamondColor) ? Color.WHITE : Color.BLACK));
        else
            gg.setColor(diamondColor);
       	
        // In label styles the glyph moves 25px right and is drawn in white, overriding the choice
        // just made.
        if (order.getLabelStyle() == LabelStyle.SHORT_LABELS
            || order.getLabelStyle() == LabelStyle.DETAILED_LABELS)
            {
            labelRenderX += 25;
            gg.setColor(Color.WHITE);
            }

    	// d is the glyph's box size and ll lifts the circle by 1px or 2px for larger fonts. Fonts
    	// of 11 or less shrink the box by one and move it 2px right.
    	int d = h - 2;
    	int ll = 0;
        labelRenderX += 3;
    	if (fontSize <= 11)
    	    {
    		d -= 1;
    		labelRenderX += 2;
            }
    	if (fontSize > 11 && fontSize <= 25)
    		ll += 1;
    	else if (fontSize > 25)
    		ll += 2; 
            
    	// Odd sizes round up to even so that d >> 1 is an exact centre.
    	d += (d%2 ==0 ? 0 : 1);
    	// For example, h = 16 and font 14 give d = 14, dd = 3 and ll = 1. The result is an 8px
    	// circle at (rx+3, ry+2) with hands from (rx+7, ry+2) down to (rx+7, ry+6) and across to
    	// (rx+11, ry+6).
    	int dd = height / 4;

    	Rectangle gcb = gg.getClipBounds();
    	// Over a half fill the glyph takes a contrasting colour and is clipped to the filled part.
    	// The clip is set back only in this case.
    	if (flags.hasFlag(3))
    		{
    		gg.setColor((ColorUtil.isDark(diamondColor) ? Color.WHITE : Color.BLACK));
    		gg.setClip(fillPath);
    		}
            
    	gg.drawArc(labelRenderX + dd, labelRenderY + dd - ll, d - (dd << 1), d - (dd << 1), 0, 360);

    	gg.drawLine(labelRenderX + (d >> 1), labelRenderY + dd - ll, labelRenderX  + (d >> 1), labelRenderY + (height >> 1));
    	gg.drawLine(labelRenderX + (d >> 1), labelRenderY + (height >> 1), labelRenderX + d - dd, labelRenderY + (height >> 1));

    	if (flags.hasFlag(3))
    		gg.setClip(gcb);
        }
 	}    
 	
 	catch (Throwable t)
 	    { ErrorReporter.report(t, getClass(), "CVSOrderRenderer - paint"); }
    
    // restore
 	gg.setRenderingHint (RenderingHints.KEY_ANTIALIASING, origAntialias);
    gg.setFont(origFont);
    gg.setColor(origColor);
 	gg.setStroke(origStroke);
	gg.setComposite(origComposite);
 	}
    
    //------------------------------------
    // Hit utils
    //------------------------------------
    
    public boolean hitsShape(int x, int y)
        { return outlinePath.contains(x, y); }    
    
    public boolean hitsLabel(int x, int y)
        { return labelBounds.contains(x, y); }
        
    /**
     * Builds the marker or badge outline into path. Icon-only style with w > 7 gives a flat
     * hexagon whose slanted ends are ceil/4 wide (5px, or 15px for fonts above 20). Other styles
     * with w > 7 ignore y, w and h and build a fixed 16px diamond centred on the order's row. Any
     * w <= 7 gives a plain diamond filling the w-by-h box.
     */
    private void buildDiamondPath(GeneralPath path, int x,  int y, int w, int h) 
    {
    try
    	{
    	// Reset first because the same path objects are rebuilt on every paint.
    	path.reset();
        
        if (order.getLabelStyle() == LabelStyle.ICON_ONLY) 
            {
            int ceil = 20;
            if (order.getLabelFont().getSize() > 20)
                ceil = 60;
            if (w > 7)
                {
                path.moveTo(x, y + (h >> 1));		    // W
                path.lineTo(x + (ceil >> 2), y);		 // NW
                path.lineTo(x + w - (ceil >> 2), y);		 // NE
                path.lineTo(x + w, y + (h >> 1)); // E
                path.lineTo(x + w - (ceil >> 2), y + h); // SE
                path.lineTo(x + (ceil >> 2), y + h);     // SW
                }
            else
                {
                path.moveTo(x, y + (h >> 1));		    // W
                path.lineTo(x + (w >> 1), y);		    // N
                path.lineTo(x + w, y + (h >> 1));       // E
                path.lineTo(x + (w >> 1), y + h);       // S
                }
            }
        else
            {
            if (w > 7)
                {
                int f = 16;
                int ff = this.order.getY() + ((this.order.getHeight() - f) >> 1);
                path.moveTo(x, ff + (f >> 1));		                    // W
                path.lineTo(x + (f >> 1), ff);		                    // N
                path.lineTo(x + f, ff + (f >> 1));                      // E
                path.lineTo(x + (f >> 1), ff + f);                      // S
                }
            else
                {
                path.moveTo(x, y + (h >> 1));		                    // W
                path.lineTo(x + (w >> 1), y);		                    // N
                path.lineTo(x + w, y + (h >> 1));                       // E
                path.lineTo(x + (w >> 1), y + h);                       // S
                }
            }

    	path.closePath();
    	}
    
    catch (Throwable t)
		{ ErrorReporter.report(t, getClass(), "CVSOrderRenderer - make diamond"); }
    }

    /**
     * Builds the left part of the marker for flag 3. In icon-only style it is a pentagon ending at
     * x + w - labelWidth (for example, 48 - 28 puts the edge at x + 20). Otherwise it is the left
     * half of the 16px diamond, a triangle through its W, N and S points.
     */
    private void buildHalfDiamondPath(GeneralPath path, int x,  int y, int w, int h) 
    {
    try
    	{
    	path.reset();
                
        if (order.getLabelStyle() == LabelStyle.ICON_ONLY)
            {
            int ceil = 20;
            if (order.getLabelFont().getSize() > 20)
                ceil = 60;
                    
            path.moveTo(x, y + (h >> 1));		    // W
            path.lineTo(x + (ceil >> 2), y);		  // NW
            path.lineTo(x + w - labelWidth, y);     // NE
            path.lineTo(x + w - labelWidth, y + h); // SE
            path.lineTo(x + (ceil >> 2), y + h);    // SW
            }
        else
            {
            int f = 16;
            int ff = this.order.getY() + ((this.order.getHeight() - f) >> 1);
            path.moveTo(x, ff + (f >> 1));		                    // W
            path.lineTo(x + (f >> 1), ff);		                    // N
            path.lineTo(x + (f >> 1), ff + f);                      // S
            }
    	path.closePath();
    	}
    
    catch (Throwable t)
		{ ErrorReporter.report(t, getClass(), "CVSOrderRenderer - make half diamond"); }
    }

    
    /**
     * Fills a box in the current colour and centres s in it using the graphics context's own
     * metrics, then picks white or black text by the box colour's darkness. A null s or a released
     * order draws nothing.
     */
    private synchronized void drawLabel(  
        Graphics2D gg,
		String s,
		int x,
		int y,
		int width,
		int height
		) 
	{
	try
		{
		if (s == null)
			return;

		if (order == null)
			return;	
		
		FontMetrics metrics = gg.getFontMetrics();

		int	xTextRender = (x + ((width - metrics.stringWidth(s)) >> 1));
		int	yTextRender = (y + ((height - metrics.getHeight()) >> 1)) + metrics.getAscent();
		
		// With an accessory, the box grows by the width of "YY" and the text moves right by the
		// same amount, leaving room on the left.
		if (order.hasAccessory() &&
		    (order.getLabelStyle() == LabelStyle.SHORT_LABELS || order.getLabelStyle() == LabelStyle.DETAILED_LABELS))
		    {
		    int labelWidth = metrics.stringWidth("YY");
		    width  += labelWidth;
		    xTextRender += labelWidth;
		    }
		

		gg.fillRect(x, y, width, height);
        
 		if (order.isHighlighted())
 			{
 			gg.setColor(ColorUtil.lighten(gg.getColor()));
            // The rounded outline sits 1px outside the filled box.
            gg.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 5, 5);
 			}
        
		// Leaves the colour changed on gg; paint sets its own colour again before drawing anything
		// else.
		gg.setColor((ColorUtil.isDark(gg.getColor()) ? Color.WHITE : Color.BLACK));				
		gg.drawString(s, xTextRender, yTextRender);
		}
		
	catch (Throwable t)
		{ ErrorReporter.report(t, getClass(), "CVSOrderRenderer - draw label"); }
	}
    
    /**
     * Draws the order's text inside the marker, one point smaller than the label font. It first
     * draws in a colour blended from the outline colour (white when unset) and a black or white
     * contrast, then redraws over the filled region in a second blend. The clip, colour and font
     * are restored before returning.
     */
    private void drawOverlayQuantity(
        Graphics2D gg,
        String s,
        int x,
        int y,
        int width,
        int height
        )
    {
    try
        {  	            
        Color origColor 			= gg.getColor();
        Font  origFont  			= gg.getFont();
        Shape origClip    			= gg.getClip();
        
        Font  iconFont  = order.getLabelFont();
        Font labelFont  = iconFont.deriveFont(iconFont.getSize() - 1.0f);
        gg.setFont(labelFont);
        
        FontMetrics metrics  		= gg.getFontMetrics(labelFont);
        // The vertical position uses the size from RenderingHintsCache, while centring uses the
        // FontMetrics width.
        Dimension	tempSize        = RenderingHintsCache.getInstance().getStringSize(gg, gg.getFont(), s);
        int			tempStringWidth = metrics.stringWidth(s);
        
        int xTextRender = ((x + ((width - tempStringWidth) >> 1)) + 1);
        int yTextRender = (y + ((height + tempSize.height) >> 1));
        
        BitFlags flags = order.getFlags();
        // With an accessory or a half fill, the left part of the marker is occupied, so the text
        // is centred in the last labelWidth pixels instead, then moved 2px left.
        if (order.hasAccessory() || (flags != null && flags.hasFlag(3)))
            {
            int icodX = width - labelWidth;
            xTextRender = x + icodX + (((width - icodX) - tempStringWidth) >> 1) - 2;	
			}
        
        Color labelColor = (ColorUtil.isDark(origColor) ? Color.WHITE : Color.BLACK);
        Color textColor;

        // If the outline colour or the blend throws, the text falls back to black rather than
        // abandoning the draw.
        try {                    
            Color oc = order.getOutlineColor();
            
            if (oc == null)
                oc = Color.WHITE;                
            textColor = ColorUtil.blend(oc, labelColor, true);
            }
            
        catch (Throwable t)
            { 
            t.printStackTrace();
            textColor = Color.BLACK;	
            }
        gg.setColor(textColor);
        gg.drawString(s, xTextRender, yTextRender);

        // redraw the text clipped to the filled part of the marker
        if (flags != null && flags.hasFlag(3))
            {
	        // The clip is the bounding box of fillPath, not its exact shape, so the recoloured
	        // text can extend slightly past the slanted edge.
	        gg.setClip(gg.getClipBounds().intersection(fillPath.getBounds()));
        
            gg.setColor(ColorUtil.blend(origColor, textColor, true));
            gg.drawString(s, xTextRender, yTextRender);
            }
        else if (flags != null && flags.hasFlag(1))
            {
	        // For a full fill the redraw is clipped to the outline's bounding box, so the whole
	        // text takes the blended colour.
	        gg.setClip(gg.getClipBounds().intersection(outlinePath.getBounds()));

            gg.setColor(ColorUtil.blend(origColor, textColor, true));
	
            gg.drawString(s, xTextRender, yTextRender);
            }

        // restore
        gg.setClip(origClip);
        // The clip is restored before the colour and font.
        gg.setColor(origColor);
        gg.setFont(origFont);
        }
        
    catch (Throwable t)
        { ErrorReporter.report(t, getClass(), "CVSOrderRenderer - draw overlay quantity"); }
    }
    
}
