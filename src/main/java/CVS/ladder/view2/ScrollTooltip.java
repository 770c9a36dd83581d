/*
 * Animated scroll hint for one direction: three stacked chevrons with a moving gradient, plus an
 * optional text label beside the ladder panel. The constructor builds the arrow path at the origin
 * and schedules a repeating 200 ms task. Each tick calls advanceAnimation, which shifts the
 * gradient offset, lowers alpha toward 0.7 and asks the host to repaint. paint then moves the path
 * to its place and draws it. The path stays in absolute coordinates and is moved in place, so
 * shape and transform are state shared across calls. release cancels the task and drops the host.
 */
package CVS.ladder.view2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.TimerRegistry;

/**
 *  price ladder - scroll tooltips in scroller mode
 */
class ScrollTooltip extends LifecycleObject
{
    private ScrollDirection direction;
    private ScrollTooltipHost host;
    /**
     * Repeating task that drives advanceAnimation. release cancels it because the host it repaints
     * through is nulled there.
     */
    private ScrollTooltipTimerTask timerTask;
    /**
     * Cached label box and text. It is rebuilt only when either rectangle passed to drawMessage
     * differs from the copies kept below.
     */
    private TooltipLabel tooltip;
    private Rectangle tooltipBounds11;
    private Rectangle tooltipPnBounds;
    
    /**
     * One clock per direction, shared by all tooltip instances and set only in the constructor by
     * the first tooltip of that direction.
     */
    private static TooltipClock upwardClock;
    private static TooltipClock downwardClock;
    
    /**
     * Arrow outline in absolute coordinates; paint and the shadow steps move it in place.
     */
    private GeneralPath shape;
    /**
     * Scratch transform. Every translate is undone by the opposite translate, so it returns to
     * identity after each step.
     */
    private AffineTransform transform;
    /**
     * Gradient phase in pixels: grows by 5 per tick for downward arrows and shrinks by 5 for
     * upward ones. Only the gradient uses it; the path itself does not move with it.
     */
    private int offsetY;
    /**
     * Opacity for the arrows and the label; starts at 1.0 and is floored at 0.7.
     */
    private float alpha;
    private boolean hidden;
    private long startTime;
    /**
     * Gates only the text label, not the arrows.
     */
    private boolean enabled;
   

    
//------------------------------------------------------------------------------------------//
    public ScrollTooltip(   ScrollDirection direction, LadderPreferences prefs, 
                            ScrollTooltipHost host)
    {
        // store data
        this.direction = direction;
        this.host = host;
        
        // check if enabled..
        TooltipClock clock = direction == ScrollDirection.DOWNWARD ? downwardClock : upwardClock;
        // The first tooltip of a direction creates that direction's shared clock, and later ones
        // reuse it.
        if (clock == null)
        {
            // create a new clock
            clock = new TooltipClock();
            if (direction == ScrollDirection.DOWNWARD) downwardClock = clock;
            else upwardClock = clock;
            
            enabled = true;
        }
        else
        {
            enabled = true;
        }
        // The label shows only while the "Show Tooltip In Scrolled Mode" preference is on.
        enabled = enabled && prefs.getBoolean("Show Tooltip In Scrolled Mode");
        
        // create transform
        transform = new AffineTransform();
        
        // build shape
        buildShape();
        
        // record start time
        startTime = System.currentTimeMillis();
        
        // set initial transparency
        alpha = 1.0f;
        
        // set initial offset
        offsetY = 0;
        
        // initialize task
        timerTask = new ScrollTooltipTimerTask(this);
        
        // and schedule it to be executed
        TimerRegistry.getInstance().getGroup("PL").attachRepeating(timerTask, 0L, 200L);
    }
    
    public ScrollDirection getDirection()
    {
        return direction;
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    public void release()
    {
        // Repeated calls do nothing, so the task is cancelled only once.
        if(isReleased2()) return; // already released
        
        // cancel timer
        timerTask.cancelSafely();
        
        // release references
        host = null;
        
        super.release();
    }
    
//------------------------------------------------------------------------------------------//
    private void buildShape()
    {
        // local var
        int size = 5;
        // With size 5 each chevron fills a 50 x 25 pixel box. The three are placed at y 0, 20 and
        // 40, so the whole shape spans 50 x 65 and neighbouring boxes overlap by 5.
        int x, y;
        
        // initialize shape
        shape = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        
        // start point
        x = 0; 
        y = 0;
        
        // build shape
        if (direction == ScrollDirection.DOWNWARD)
        {
            drawDownwardArrow(x, y, size, shape);
            drawDownwardArrow(x, y + 4 * size, size, shape);
            drawDownwardArrow(x, y + 8 * size, size, shape);
        }
        else
        {
            drawUpwardArrow(x, y, size, shape);
            drawUpwardArrow(x, y + 4 * size, size, shape);
            drawUpwardArrow(x, y + 8 * size, size, shape);
        }
    }
    
//------------------------------------------------------------------------------------------//
    private void drawDownwardArrow(int x, int y, int size, GeneralPath shape)
    {
        // Traces a closed V starting at the inner left top (2s,0). It runs down to the notch tip
        // (5s,3s), up to (8s,0), out to (10s,0), down to the outer tip (5s,5s), up to (0,0) and
        // back along the top. With s=5 the chevron has a 15 px deep notch.
        shape.moveTo(x + 2 * size, y);
        shape.lineTo(x + 5 * size, y + 3 * size);
        shape.lineTo(x + 8 * size, y);
        shape.lineTo(x + 10 * size, y);
        shape.lineTo(x + 5 * size, y + 5 * size);
        shape.lineTo(x, y);
        shape.lineTo(x + 2 * size, y);
    }

//------------------------------------------------------------------------------------------//
    private void drawUpwardArrow(int x, int y, int size, GeneralPath shape)
    {
        // Vertical mirror of the downward chevron: the notch opens at the bottom (y+5s) and the
        // outer tip sits at y.
        shape.moveTo(x + 2 * size, y + 5 * size);
        shape.lineTo(x + 5 * size, y + 2 * size);
        shape.lineTo(x + 8 * size, y + 5 * size);
        shape.lineTo(x + 10 * size, y + 5 * size);
        shape.lineTo(x + 5 * size, y);
        shape.lineTo(x, y + 5 * size);
        shape.lineTo(x + 2 * size, y + 5 * size);
    }
    

//------------------------------------------------------------------------------------------//
//                                   Animate the icon
//------------------------------------------------------------------------------------------//

    final void advanceAnimation()
    {
        // move
        if (direction == ScrollDirection.DOWNWARD)
        {
            // Only the gradient end points use offsetY, so the colour bands travel while the
            // outline stays still. The cyclic gradient repeats the bands outside its span.
            offsetY += 5;
        }
        else
        {
            offsetY -= 5;
        }
        
        // adjust transparency
        alpha = (float)Math.max(0.7f, alpha - 0.02);
                
        // force repaint
        host.repaint2();
    }


//------------------------------------------------------------------------------------------//
//             Paint the part of animation in accordance with the desired direction
//------------------------------------------------------------------------------------------//
    
    private void paintDownwardArrow(Graphics2D g2d)
    {
        // local paint
        Color cTop = Color.WHITE;
        // Downward arrows shade from white at the gradient start to black at its end; upward
        // arrows swap the two colours.
        Color cBot = Color.BLACK; 

        // prepare the paint
        Rectangle bounds = shape.getBounds();
        // The gradient runs down the shape's centre column, starting at bounds.y+offsetY and
        // spanning the shape's height. For example, y 110, height 65 and offsetY 15 give a
        // white-to-black band from 125 to 190.
        GradientPaint paintImage = new GradientPaint(   
                bounds.x + (bounds.width >> 1), bounds.y + offsetY, cTop,
                bounds.x + (bounds.width >> 1), bounds.y + bounds.height + offsetY, cBot, 
                true);
        
        // set the composite for transparency
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        Composite oldComposite = g2d.getComposite();
        // Alpha applies to the outline and the fill alike. The previous composite is put back at
        // the end so the host's later painting is not faded.
        g2d.setComposite(composite);

        // paint shadow
        transform.translate(1, 1);
        // Shifts the shape itself one pixel down and right for the outline, then shifts it back,
        // because paint reuses the shape in absolute coordinates.
        shape.transform(transform);
        g2d.setPaint(Color.BLACK);
        g2d.draw(shape);
        transform.translate(-1, -1);
        shape.transform(AffineTransform.getTranslateInstance(-1, -1));
        
        // paint image
        g2d.setPaint(paintImage);
        // The fill is drawn after the shifted outline, so only a one-pixel dark edge to the lower
        // right stays visible as a shadow.
        g2d.fill(shape);
        
        // restore original composite
        g2d.setComposite(oldComposite);
    }
    
//------------------------------------------------------------------------------------------//
    private void paintUpwardArrow(Graphics2D g2d)
    {
        // local
        Color cTop = Color.BLACK;
        Color cBot = Color.WHITE;
        
        // prepare the paint
        Rectangle bounds = shape.getBounds();
        GradientPaint paintImage = new GradientPaint(   
                bounds.x + (bounds.width >> 1), bounds.y + offsetY, cTop,
                bounds.x + (bounds.width >> 1), bounds.y + bounds.height + offsetY, cBot, 
                true);
        
        // set the composite for transparency
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        // Uses the same composite handling as the downward arrow.
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(composite);

        // paint shadow
        transform.translate(1, 1);
        // Same one-pixel shadow shift and undo as the downward arrow.
        shape.transform(transform);
        g2d.setPaint(Color.BLACK);
        g2d.draw(shape);
        transform.translate(-1, -1);
        shape.transform(AffineTransform.getTranslateInstance(-1, -1));
        
        // paint image
        g2d.setPaint(paintImage);
        g2d.fill(shape);
        
        // restore original composite
        g2d.setComposite(oldComposite);
    }
    

//------------------------------------------------------------------------------------------//
//                                    Display the arrow image
//------------------------------------------------------------------------------------------//

    public void paint(Graphics g)
    {
        // if hidden, skip
        if (hidden) return;

        // get the outer bounds
        Rectangle bounds11 = host.getBounds11();
        
        // local
        Rectangle pnBounds = host.getPaneBounds();
        
        // get the position of the tooltip
        Rectangle arwBnds = shape.getBounds();
        
        // Centres the arrow over the ladder panel, whose x is added to bounds11.x. For example,
        // bounds11.x 0, panel x 20, width 200 and arrow width 50 give tx = 0 + 20 + 75 = 95.
        int tx = bounds11.x + pnBounds.x + ((pnBounds.width - arwBnds.width) >> 1);
        int ty;
        if (direction == ScrollDirection.UPWARD)
        {
            // Upward arrows sit 10 px above the bottom edge of the outer bounds; downward ones sit
            // 10 px below its top.
            ty = bounds11.y + bounds11.height - arwBnds.height - 10;
        }
        else
        {
            ty = bounds11.y + 10;
        }
        
        // check if need to translate arrow
        if (tx != arwBnds.x || ty != arwBnds.y)
        {
            // The deltas run from where the path is now to its target, so an unchanged layout
            // needs no transform. For example, the path at (95,10) with target (95,30) gives dx 0
            // and dy 20.
            int dx = tx - arwBnds.x;
            int dy = ty - arwBnds.y;
            
            // translate
            transform.translate(dx, dy);
            
            // update shape bounds
            shape.transform(transform);
            
            // rollback translating
            transform.translate(-dx, -dy);
        }
        
        // get the Graphics2D
        Graphics2D g2d = (Graphics2D)g;
        
        // paint -> paint according to animation mode
        if(direction == ScrollDirection.DOWNWARD) paintDownwardArrow(g2d);
        else paintUpwardArrow(g2d);
        
        // draw the message next to the panel
        drawMessage(g2d, bounds11, pnBounds, direction);
    }

//------------------------------------------------------------------------------------------//
    private void drawMessage(   Graphics2D g2d, Rectangle bounds11, Rectangle pnBounds, 
                                ScrollDirection direction)
    {
        // if disabled - exit
        if (!enabled) return;
        
        // local paint
        Color fColor = Color.BLACK;
        Color bgColor = Color.ORANGE;

        // set the composite for transparency
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        Composite oldComposite = g2d.getComposite();
        // The label uses the same fading alpha as the arrows.
        g2d.setComposite(composite);

        // prepare text
        if(tooltip == null || !bounds11.equals(tooltipBounds11) || !pnBounds.equals(tooltipPnBounds))
        {
            // Copies are kept so that later changes to the rectangles the host returned cannot
            // alter the cached keys.
            tooltipBounds11 = new Rectangle(bounds11);
            tooltipPnBounds = new Rectangle(pnBounds);
            // local
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // Metrics come from the same Graphics2D that later draws the string, so the measured
            // width matches the rendered text.
            FontMetrics metrics = g2d.getFontMetrics(font);
            String message;
            int width, height;
        
            // -> determine message
            if(direction == ScrollDirection.DOWNWARD)
            {
                // get message
                message = Messages.getMessage("General", "id_pl_scroll_down_msg");
            }
            else
            {
                // get message
                message = Messages.getMessage("General", "id_pl_scroll_up_msg");
            }
            
            // get message bounds            
            width = metrics.stringWidth(message);
            // Only the ascent counts as text height, so the box is ascent + 10 tall.
            height = metrics.getAscent();
        
            // determine place
            int px, py;
            int left, right, top, bot;
            int dy = 10;
        
            // next to panel
            px = bounds11.x + pnBounds.x + pnBounds.width + 10;
            // The label starts 10 px right of the panel's right edge. Vertically it starts 10 px
            // below the top for downward arrows and ends 10 px above the bottom for upward ones,
            // matching the arrow placement.
            py = (direction == ScrollDirection.DOWNWARD) ? bounds11.y + dy 
                               : bounds11.y + bounds11.height - dy - (height + 10);
            left = px;
            right = px + width + 10;
            top = py;
            // The box is text width + 10 wide and ascent + 10 tall, e.g. text 120 wide with ascent
            // 12 gives 130 x 22.
            bot = py + height + 10;

            // check
            if(right > bounds11.x + bounds11.width)
            {
                // left
                right = bounds11.x + bounds11.width; 
                // When the box would pass the right edge of bounds11, it is pulled back to end
                // exactly there, then kept from starting left of bounds11.x. For example, bounds
                // 0..300, px 290 and width 130 give right 300 and left 170.
                left = right - (width + 10);
            
                if (left < bounds11.x) left = bounds11.x;
            }

            // The baseline is 5 px in from the left and 5 px up from the bottom of the box.
            tooltip = new TooltipLabel(this, left, top, width + 10, bot - top, 
                                       left + 5, bot - 5, message, font);
        }
        
        // set font
        g2d.setFont(tooltip.getFont());
        
        // background
        g2d.setColor(bgColor);
        // Fill and border share the same box; drawRect covers one more pixel in each direction, so
        // the border reaches one pixel past the fill on the right and bottom.
        g2d.fillRect(tooltip.getX(), tooltip.getY(), tooltip.getWidth(), tooltip.getHeight());
        
        // border
        g2d.setColor(fColor);
        g2d.drawRect(tooltip.getX(), tooltip.getY(), tooltip.getWidth(), tooltip.getHeight());
        
        // draw
        g2d.drawString(tooltip.getText(), tooltip.getTextX(), tooltip.getTextY());
        
        // restore original composite
        g2d.setComposite(oldComposite);
    }

}
