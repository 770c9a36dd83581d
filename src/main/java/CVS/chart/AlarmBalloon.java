/*
 * Draws an alarm balloon, a rounded box of text placed next to an owner rectangle or a visible
 * area and kept within a container rectangle. Callers pass in geometry, font size, direction and
 * placement through setters, and most of these flag work only when a value actually changes. paint
 * first runs text layout, which sets the balloon's size, and then placement, which needs that
 * size. It then draws the box, its outline and each text line. Wrapping and line metrics come from
 * the BalloonText it owns and releases.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.collections.ObjectListView;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Map;

/**
 * Balloon decoration for alarm
 */
public class AlarmBalloon extends LifecycleObject {

    // balloon geometry
    private Rectangle balloonBounds;  
    private Rectangle ownerBounds;
    private Rectangle visibleArea;
    private Rectangle containerBounds;
    /**
     * Raised by every geometry, placement, font or direction change; paint checks it to decide
     * whether to rerun layoutBalloon.
     */
    private boolean needsPositionUpdate;
    private Direction direction;
    private BalloonPlacement ownerPlacement;
    
    // text layout
    private Font font;
    private BalloonText text;
    /**
     * Raised by a font change; paint checks it to decide whether to rerun layoutText.
     */
    private boolean needsTextLayout;
    
    // text paint
    private Paint paint;
    
    //*************************************************************************
    public AlarmBalloon(String textString) {
        this.text = new BalloonText(this, textString);
        // The starting size of 100 by 20 only holds until layoutText replaces it with the measured
        // text size.
        this.balloonBounds = new Rectangle(100, 20);
        this.ownerBounds = new Rectangle();
        this.visibleArea = new Rectangle();
        this.containerBounds = new Rectangle();
        this.direction = Direction.LEFT_TO_RIGHT;
        // Both flags start raised so the first paint measures and places the balloon.
        this.needsPositionUpdate = true;
        this.needsTextLayout = true;
    }
    
    @Override
    public void release() {
        // A repeated release returns here, so the owned text is released once.
        if (isReleased())
            return;
        
        text.release();
        super.release();
    }
    
    //*************************************************************************
    public void setOwnerPlacement(BalloonPlacement placement) {
        this.ownerPlacement = placement;
        this.needsPositionUpdate = true;
    }
    
    public void setVisibleArea(int x, int y, int width, int height) {
        // Unchanged bounds return early so placement is not flagged without need; the two setters
        // below follow the same rule.
        if (visibleArea.x == x && visibleArea.y == y
            && visibleArea.width == width && visibleArea.height == height)
            return;
        visibleArea.setBounds(x, y, width, height);
        needsPositionUpdate = true;
    }
    
    public void setContainerBounds(int x, int y, int width, int height) {
        if (containerBounds.x == x && containerBounds.y == y
            && containerBounds.width == width && containerBounds.height == height)
            return;
        containerBounds.setBounds(x, y, width, height);
        needsPositionUpdate = true;
    }
    
    public void setOwnerBounds(int x, int y, int width, int height) {
        if (ownerBounds.x == x && ownerBounds.y == y
            && ownerBounds.width == width && ownerBounds.height == height)
            return;
        ownerBounds.setBounds(x, y, width, height);
        needsPositionUpdate = true;
    }

    public void setFontSize(float fontSize) {
        // Skips rebuilding when the current font already has exactly this size.
        if (font != null && Float.compare(font.getSize2D(), fontSize) == 0)
            return;
        
        // A new size changes line metrics and wrapping, hence the balloon size, so both text
        // layout and placement are flagged.
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD).deriveFont(fontSize);
        needsTextLayout = true;
        needsPositionUpdate = true;
    }
    
    public void setDirection(Direction dir) {
        if (direction == dir)
            return;
        direction = dir;
        needsPositionUpdate = true;
    }
    
    //*************************************************************************
    private void layoutBalloon(Graphics g) {
        
        // no placement given: place balloon relative to the visible area
        if (ownerPlacement == null) {
            
            int startX;
            int startY;
            // With no placement, the two horizontal directions align the balloon with an edge of
            // the visible area and put it above that area; any other direction puts it beside the
            // area.
            boolean horizontal = direction == Direction.LEFT_TO_RIGHT 
                                 || direction == Direction.RIGHT_TO_LEFT;
            if (horizontal) {
                // Left-to-right aligns the left edges; otherwise the right edges align, e.g.
                // visible x 50 and width 200 with balloon width 100 gives startX 150.
                startX = direction == Direction.LEFT_TO_RIGHT ? visibleArea.x 
                                                              : visibleArea.x 
                                                                  + visibleArea.width
                                                                  - balloonBounds.width;

                startY = visibleArea.y - balloonBounds.height;
                
                // Clamps into the container by first pulling back from the right edge, then from
                // the left, so a balloon wider than the container ends up at the container's left
                // edge.
                if (startX + balloonBounds.width > containerBounds.x + containerBounds.width)
                    startX = containerBounds.x + containerBounds.width - balloonBounds.width;
                if (startX < containerBounds.x)
                    startX = containerBounds.x;
                // With no room above inside the container, the balloon flips to just below the
                // visible area.
                if (startY < containerBounds.y)
                    startY = visibleArea.y + visibleArea.height;
                
                balloonBounds.setLocation(startX, startY);
            }
            else {
                
                // place balloon to the right of the visible area
                startY = ownerBounds.y;
                startX = visibleArea.x + visibleArea.width;
                
                // Overflowing the container's right edge moves the balloon left of both owner and
                // visible area, 1 pixel clear of whichever starts further left.
                if (startX + balloonBounds.width > containerBounds.x + containerBounds.width)
                    startX = Math.min(ownerBounds.x, visibleArea.x) - balloonBounds.width - 1;
                
                balloonBounds.setLocation(startX, startY);
                
            }
        }
        else if (ownerPlacement == BalloonPlacement.BELLOW_OWNER) {
            // Starts at the owner's left edge, pulled in to end 1 pixel short of the container's
            // right edge; sits 2 pixels below the owner, or 2 pixels above when it would pass the
            // container's bottom.
            int x = ownerBounds.x + 0;
            if (x + balloonBounds.width > containerBounds.x + containerBounds.width)
                x = containerBounds.x + containerBounds.width - balloonBounds.width - 1;
            int y = ownerBounds.y + ownerBounds.height + 2;
            if (y + balloonBounds.height >
                containerBounds.y + containerBounds.height) {
                y = ownerBounds.y - balloonBounds.height - 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.ABOVE_OWNER) {
            // Same horizontal rule as below-owner; sits 2 pixels above the owner, or 2 pixels
            // below when it would start above the container's top.
            int x = ownerBounds.x + 0;
            if (x + balloonBounds.width > containerBounds.x + containerBounds.width)
                x = containerBounds.x + containerBounds.width - balloonBounds.width - 1;
            int y = ownerBounds.y - balloonBounds.height - 2;
            if (y < containerBounds.y) {
                y = ownerBounds.y + ownerBounds.height + 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.LEFT_OF_OWNER) {
            // 2 pixels left of the owner and top-aligned with it, switching to 2 pixels right of
            // the owner when it would start before the container's left edge.
            int x = ownerBounds.x - balloonBounds.width - 2;
            int y = ownerBounds.y;
            if (x < containerBounds.x) {
                x = ownerBounds.x + ownerBounds.width + 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.RIGHT_OF_OWNER) {
            // 2 pixels right of the owner, switching to 2 pixels left of it when the balloon would
            // pass the container's right edge.
            int x = ownerBounds.x + ownerBounds.width + 2;
            int y = ownerBounds.y;
            if (x + balloonBounds.width > containerBounds.x + containerBounds.width) {
                x = ownerBounds.x - balloonBounds.width - 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.BELLOW_OWNER_NO_COLLISION) {
            // Horizontal rule as for below-owner, but vertically it sits 1 pixel above the visible
            // area rather than relative to the owner.
            int x = ownerBounds.x + 0;
            if (x + balloonBounds.width > containerBounds.x + containerBounds.width)
                x = containerBounds.x + containerBounds.width - balloonBounds.width - 1;
            int y = visibleArea.y - balloonBounds.height - 1;
            if (y + balloonBounds.height >
                containerBounds.y + containerBounds.height) {
                y = visibleArea.y - balloonBounds.height - 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.ABOVE_OWNER_NO_COLLISION) {
            int x = ownerBounds.x + 0;
            if (x + balloonBounds.width > containerBounds.x + containerBounds.width)
                x = containerBounds.x + containerBounds.width - balloonBounds.width - 1;
            // 1 pixel above the visible area, flipping to 2 pixels below it when that would start
            // above the container's top.
            int y = visibleArea.y - balloonBounds.height - 1;
            if (y < containerBounds.y) {
                y = visibleArea.y + visibleArea.height + 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.LEFT_OF_OWNER_NO_COLLISION) {
            int y = ownerBounds.y + 0;
            // Left of the visible area at the owner's y; if it would start before the container,
            // it moves 2 pixels right of the visible area.
            int x = visibleArea.x - balloonBounds.width - 1;
            if (x < containerBounds.x) {
                x = visibleArea.x + visibleArea.width + 2;
            }
            balloonBounds.setLocation(x, y);
        }
        else if (ownerPlacement == BalloonPlacement.RIGHT_OF_OWNER_NO_COLLISION) {
            int y = ownerBounds.y + 0;
            // Right of the visible area; on right overflow it moves left of whichever of owner or
            // visible area starts further left.
            int x = visibleArea.x + visibleArea.width + 2;
            if (x + balloonBounds.width > containerBounds.x + containerBounds.width) {
                x = Math.min(ownerBounds.x, visibleArea.x) - balloonBounds.width - 1;
            }
            balloonBounds.setLocation(x, y);
        }
    }
    
    
    //*************************************************************************
    private void layoutText(Graphics g) {
        // The wrapping width starts at the visible area's width, and 10 pixels are held back for
        // the 5-pixel padding on each side that paint uses.
        int textConstraint = visibleArea.width;
        
        text.layout(g, textConstraint - 10, font);
        int lineCount = text.getLines().size();
        
        // Each line is lineHeight tall, with 2 pixels between lines and 2 more overall, e.g. 3
        // lines at 14 gives 42 + 4 + 2 = 48.
        int textHeight = lineCount * text.getLineHeight() + (lineCount - 1) * 2 + 2;
        // Text without newlines is kept to one line by widening the constraint 20 pixels at a time
        // and laying out again until it fits; text split by newlines keeps its lines.
        while (lineCount > 1 && text.isMultiline() == false) {
            textConstraint += 20;
            text.layout(g, textConstraint - 10, font);
            lineCount = text.getLines().size();
            textHeight = lineCount * text.getLineHeight() + (lineCount - 1) * 2 + 2;
        }
        
        // Width is the widest line plus padding; with no owner placement it is never narrower than
        // the visible area.
        int textWidth = text.getMaxWidth() + 10;
        if (ownerPlacement == null)
            textWidth = Math.max(textWidth, visibleArea.width);
        balloonBounds.setSize(textWidth, textHeight);
    }
    
    
    //*************************************************************************
    public void paint(Graphics g, InteractionMode currentInteraction) {
        // re-layout text if necessary
        if (needsTextLayout)
            layoutText(g);
        // Placement runs after text layout because it reads the balloon size that layoutText sets.
        if (needsPositionUpdate)
            layoutBalloon(g);
        
        // draw balloon
        if (currentInteraction == InteractionMode.SELECTION)
            g.setColor(ChartColors.FOREGROUND);
        else 
            g.setColor(Colors.PALETTE_BLUE);
        
        // Fill and outline share the same bounds and 4-pixel corner arcs; in selection mode both
        // use the same color.
        g.fillRoundRect(balloonBounds.x, balloonBounds.y, 
              balloonBounds.width, balloonBounds.height,
              4, 4);
        
        if (currentInteraction == InteractionMode.SELECTION)
            g.setColor(ChartColors.FOREGROUND);
        else 
            g.setColor(Colors.TEXT_COLOR);
        g.drawRoundRect(balloonBounds.x, balloonBounds.y, 
              balloonBounds.width, balloonBounds.height,
              4, 4);
        
        // draw text on balloon
        Graphics2D g2 = (Graphics2D)g;
        // Clip, font and paint are saved here and restored at the end so the caller's Graphics
        // state is left unchanged; the clip keeps long lines inside the balloon.
        Shape oldClip = g2.getClip();
        g2.setClip(balloonBounds);
        Font oldFont = g2.getFont();
        g2.setFont(font);
        Paint oldPaint = g2.getPaint();
        if (currentInteraction == InteractionMode.SELECTION)
            g2.setColor(ChartColors.FOREGROUND);
        else
            g2.setPaint(paint);
        
        int lineHeight = text.getLineHeight();
        // lineHeight is ascent plus descent, so the first baseline sits at the top plus 2 plus
        // ascent; each later line moves down by lineHeight plus 2, matching the height computed in
        // layoutText.
        int posY = balloonBounds.y + lineHeight + 2 - text.getDescent();
        // 5 pixels of left padding, half of the 10 added to the width.
        int posX = balloonBounds.x + 5;

        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        // The current rendering hints are saved and swapped for the cache's desktop hints only
        // while the strings are drawn, then put back.
        Map oldHints = hintsCache.getHints(g2);
        hintsCache.setHints(g2, hintsCache.getDesktopHints());
        ObjectListView lines = text.getLines();
        for (int i = 0; i < lines.size(); ++i) {
            g2.drawString((String)lines.get(i), posX, posY);
            posY += lineHeight + 2;
        }
        hintsCache.setHints(g2, oldHints);
        
        g2.setPaint(oldPaint);
        g2.setFont(oldFont);
        g2.setClip(oldClip);
        
    }
    
    
}
