/*
 * A rounded, yellow speech-bubble tooltip showing wrapped text near a chart element. Setters
 * record the owner, anchor and container rectangles, the font, the orientation and the placement.
 * They raise the dirty flags only when a value really changes. paint first measures the bubble
 * when sizeDirty is set, then places it when positionDirty is set, and measuring must come first
 * because placement uses the bubble's width and height. The font starts unset, so setFontSize has
 * to run before the first paint.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;

class ChartTooltip2 extends LifecycleObject {

	private WrappedTextLabel content;
	private LabelPosition placement;
	
	private Color fillColor;
	private Color borderColor;
	
	private Paint textPaint;
	private Font font;
	
	private Orientation orientation;
	
	/**
	 * sizeDirty requests a new text measurement and positionDirty a new placement; setFontSize
	 * sets both.
	 */
	private boolean positionDirty, sizeDirty;
	
	/**
	 * ownerBounds is the element the tooltip describes, anchorBounds the reference rectangle, and
	 * containerBounds the area the bubble should stay inside.
	 */
	private Rectangle ownerBounds;
	private Rectangle anchorBounds;
	private Rectangle containerBounds;
	private Rectangle bubbleBounds;
	
	public ChartTooltip2(String text) {
		content = new WrappedTextLabel(this, text);
		// Starts as a 100 by 20 bubble at the origin until measureBubble sets the real size.
		bubbleBounds = new Rectangle(100,20);
		
		fillColor = new Color(255, 230, 0);
		borderColor = Color.BLACK;
		
		ownerBounds = new Rectangle();
		anchorBounds = new Rectangle();
		
		containerBounds = new Rectangle();
		
		this.orientation = Orientation.LEFT_TO_RIGHT;
		
		positionDirty = true;
		sizeDirty = true;
		
	}

	@Override
	public void release() {
		if(isReleased2()) return;
		content.release();
		
		super.release();
	}
	
	public void setPlacement(LabelPosition position) {
		this.placement = position;
		positionDirty = true;
	}
	
	public void setAnchorBounds(int x, int y, int w, int h) {
		// Only a real change triggers a new placement, so calling this on every frame costs
		// nothing.
		if(anchorBounds.x != x || anchorBounds.y != y || anchorBounds.width != w || anchorBounds.height != h) {
			anchorBounds.setBounds(x, y, w, h);
			positionDirty = true;
		}
	}
	
	public void setContainerBounds(int x, int y, int w, int h) {
		if(containerBounds.x != x || containerBounds.y != y || containerBounds.width != w || containerBounds.height != h) {
			containerBounds.setBounds(x, y, w, h);
			positionDirty = true;
		}
	}
	
	public void setOwnerBounds(int x, int y, int w, int h) {
		if(ownerBounds.x != x || ownerBounds.y != y || ownerBounds.width != w || ownerBounds.height != h) {
			ownerBounds.setBounds(x, y, w, h);
			positionDirty = true;
		}
	}
	
	public void setFontSize(float size) {
		// A null font counts as a change, so the first call always builds the font.
		if(font == null || Float.compare(font.getSize2D(), size) != 0) {
			font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD).deriveFont(size);
			
			sizeDirty = true;
			positionDirty = true;
		}
	}
	
	public void setOrientation(Orientation orientation) {
		if(this.orientation == orientation) return;
		this.orientation = orientation;
		positionDirty = true;
	}
	
	private void layoutBubble(Graphics g) {
		
		boolean directional = orientation == Orientation.LEFT_TO_RIGHT || orientation == Orientation.RIGHT_TO_LEFT; 
		
		// With no placement, a left-to-right or right-to-left orientation puts the bubble just
		// above the anchor. It lines up one pixel inside the anchor's left or right edge, for
		// example anchor x 50 and width 200 with a bubble 80 wide, right to left, gives x = 169.
		if(placement == null) {
			
			if(directional) {
				int x = orientation == Orientation.LEFT_TO_RIGHT ? (anchorBounds.x + 1) : anchorBounds.x + anchorBounds.width - bubbleBounds.width - 1;
				int y = (anchorBounds.y - bubbleBounds.height) - 1;
				
				// It is then pushed back inside the container horizontally, and moved below the
				// anchor if it would rise above the container's top.
				if(x + bubbleBounds.width > containerBounds.x + containerBounds.width)
					x = containerBounds.x + containerBounds.width - bubbleBounds.width;
				if(x < containerBounds.x)
					x = containerBounds.x;
				
				if(y < containerBounds.y)
					y = anchorBounds.y + anchorBounds.height + 2;
				
				bubbleBounds.setLocation(x, y);
				
			} else {
				// Any other orientation puts the bubble right of the anchor, level with the
				// owner's top. It flips to the left of whichever of owner and anchor lies further
				// left when it would pass the container's right edge.
				int y = ownerBounds.y;				
				int x = anchorBounds.x + anchorBounds.width + 2;
				
				if(x + bubbleBounds.width > containerBounds.x + containerBounds.width)
					x = Math.min(ownerBounds.x, anchorBounds.x) - bubbleBounds.width - 1;
				
				bubbleBounds.setLocation(x, y);
			}
		} else 	if(placement == LabelPosition.BELLOW_OWNER) {
			
			// Each named placement sits on one side of the owner with a 2 px gap and flips to the
			// opposite side only when it crosses the container edge on that side; the other axis
			// is not checked.
			int x = ownerBounds.x;
			int y = ownerBounds.y + ownerBounds.height + 2;

			if(y + bubbleBounds.height > containerBounds.y + containerBounds.height)
				y = ownerBounds.y - bubbleBounds.height - 2;
			
			bubbleBounds.setLocation(x, y);
			
		} else 	if(placement == LabelPosition.ABOVE_OWNER) {
			int x = ownerBounds.x;
			int y = ownerBounds.y - bubbleBounds.height - 2;

			if(y < containerBounds.y)
				y = ownerBounds.y + ownerBounds.height + 2;
			
			bubbleBounds.setLocation(x, y);
		} else 	if(placement == LabelPosition.LEFT_OF_OWNER) {
			
			int x = ownerBounds.x - bubbleBounds.width - 2;
			int y = ownerBounds.y;
			
			if(x < containerBounds.x)
				x = ownerBounds.x + ownerBounds.width + 2;
			
			bubbleBounds.setLocation(x, y);
		} else 	if(placement == LabelPosition.RIGHT_OF_OWNER) {
			
			int x = ownerBounds.x + ownerBounds.width + 2;
			int y = ownerBounds.y;
			
			if(x + bubbleBounds.width > containerBounds.x + containerBounds.width)
				x = ownerBounds.x - bubbleBounds.width - 2;
			
			bubbleBounds.setLocation(x, y);
		} else if(placement == LabelPosition.BELLOW_OWNER_NO_COLLISION) {
			// The NO_COLLISION variants take the bubble's position along the placement axis from
			// the anchor instead of from the owner.
			int x = ownerBounds.x;
			int y = anchorBounds.y - bubbleBounds.height - 1;

			if(y + bubbleBounds.height > containerBounds.y + containerBounds.height)
				y = anchorBounds.y - bubbleBounds.height - 2;
			
			bubbleBounds.setLocation(x, y);
		} else if(placement == LabelPosition.ABOVE_OWNER_NO_COLLISION) {
			
			int x = ownerBounds.x;
			int y = anchorBounds.y - bubbleBounds.height - 1;

			if(y < containerBounds.y)
				y = anchorBounds.y + anchorBounds.height + 2;
			
			bubbleBounds.setLocation(x, y);
		} else 	if(placement == LabelPosition.LEFT_OF_OWNER_NO_COLLISION) {
			
			int y = ownerBounds.y;
			int x = anchorBounds.x - bubbleBounds.width - 1;
			
			if(x < containerBounds.x)
				x = anchorBounds.x + anchorBounds.width + 2;
			
			bubbleBounds.setLocation(x, y);
		} else 	if(placement == LabelPosition.RIGHT_OF_OWNER_NO_COLLISION) {
			
			int y = ownerBounds.y;
			int x = anchorBounds.x + anchorBounds.width + 2;
			
			if(x + bubbleBounds.width > containerBounds.x + containerBounds.width)
				x = Math.min(ownerBounds.x, anchorBounds.x) - bubbleBounds.width - 1;
			
			bubbleBounds.setLocation(x, y);
		}
		
	}
	
	private void measureBubble(Graphics g) {
		
		// Wrapping starts at the anchor width less 2, and the text gets 10 px less for 5 px of
		// padding on each side.
		int cw = anchorBounds.width - 2;

		content.layoutText(g, cw - 10, font);
		
		int nl = content.getLines().size();
		// Each line takes lh pixels, with 2 px between lines and 2 px in total around them: 2
		// lines of 14 px give 28 + 2 + 2 = 32.
		int h = nl * content.getLineHeight() + (nl-1)*2 + 2;
		
		// widen the wrapping width until the text fits on a single line
		while(nl > 1) {
			// Each pass widens the wrapping width by 20 px and lays the text out again.
			cw += 20;
			content.layoutText(g, cw - 10, font);
			nl = content.getLines().size();
			h = nl * content.getLineHeight() + (nl-1)*2 + 2;
		}
		
		// With no placement the bubble is at least as wide as the anchor less 2, so it spans the
		// anchor.
		int w = content.getTextWidth() + 10;
		if(placement == null) {
			w = Math.max(w, anchorBounds.width - 2);
		}
		bubbleBounds.setSize(w, h);
	}
	
	public void paint(Graphics g, InteractionMode pm) {
		
		if(sizeDirty)
			measureBubble(g);
		
		if(positionDirty)
			layoutBubble(g);
		
		// In SELECTION mode the fill, the border and the text are all drawn in
		// ChartColors.FOREGROUND.
		if(pm == InteractionMode.SELECTION) 
			g.setColor(ChartColors.FOREGROUND);
		else
			g.setColor(fillColor);
		
		g.fillRoundRect(bubbleBounds.x, bubbleBounds.y,
				bubbleBounds.width, bubbleBounds.height, 4, 4);
		
		if(pm == InteractionMode.SELECTION) 
			g.setColor(ChartColors.FOREGROUND);
		else
			g.setColor(borderColor);
		
		g.drawRoundRect(bubbleBounds.x, bubbleBounds.y,
				bubbleBounds.width, bubbleBounds.height, 4, 4);
		
		Graphics2D g2 = (Graphics2D) g;
		Shape oc = g2.getClip();
		// Clipping to the bubble keeps text that is too long from drawing outside the rounded
		// rectangle.
		g2.setClip(bubbleBounds);
		Font of = g2.getFont();
		g2.setFont(font);
		
		Paint op = g2.getPaint();
		if(pm == InteractionMode.SELECTION) 
			g2.setPaint(ChartColors.FOREGROUND);
		else
			g2.setPaint(textPaint);
		
		int x = bubbleBounds.x, y = bubbleBounds.y;
		int lh = content.getLineHeight();
		// The first baseline sits one line height plus 2 px below the top, less the descent, and
		// each later line is lh + 2 lower, matching the height formula used in measureBubble.
		y += lh + 2 - content.getDescent();
		x += 5;	
		
		RenderingHintsCache hints = RenderingHintsCache.getInstance();
		Map hsNormal = hints.getHints(g2);
		Map hsForDrawString0 = hints.getDesktopHints(); 
		hints.setHints(g2, hsForDrawString0);

		ObjectListView l = content.getLines();
		for(int i=0; i<l.size(); i++) {
			g2.drawString((String)l.get(i), x, y);
			y += lh + 2;
		}
		
		// The saved hints, paint, font and clip are put back in the reverse order of setting.
		hints.setHints(g2, hsNormal);
		g2.setPaint(op);
		
		g2.setFont(of);
		g2.setClip(oc);
	}

}
