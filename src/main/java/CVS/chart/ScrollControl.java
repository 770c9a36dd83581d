/*
 * Draws an indicator's name between two bitmap buttons in a chart box and turns clicks on them
 * into edits of the host ChartArea's indicator groups. The label comes from a ChartGroups provider
 * keyed by this control's key, and with no provider or no name, painting and pointer handling do
 * nothing. paint sizes and places both buttons on every call, so handleClick tests against
 * positions from the last paint. onCommand fetches the groups from the host, applies the edit,
 * writes them back only if they changed, and then releases them.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A pair of scroll buttons drawn around an indicator label to scroll the indicator groups
 */
public class ScrollControl extends BaseChartBox implements MessageSink {
    /**
     * Two buttons; paint treats first() as the left one and last() as the right one, and their
     * labels are the command strings onCommand compares.
     */
    private ObjectList/*BitmapButton*/ scrollButtons = null;
       
    /**
     * Row count and longest row set the button size: 7 rows of 4 give width 8 and height 11.
     */
    private byte[][] leftArrowPattern = new byte[][]{ 
        { 1, 0, 0, 0 },
        { 1, 1, 0, 0 },
        { 1, 1, 1, 0 },
        { 1, 1, 1, 1 },
        { 1, 1, 1, 0 },
        { 1, 1, 0, 0 },
        { 1, 0, 0, 0 }
    };

    private byte[][] rightArrowPattern = new byte[][]{ 
        { 0, 0, 0, 1 },
        { 0, 0, 1, 1 },
        { 0, 1, 1, 1 },
        { 1, 1, 1, 1 },
        { 0, 1, 1, 1 },
        { 0, 0, 1, 1 },
        { 0, 0, 0, 1 }
    };

    private int buttonWidth, buttonHeight;
    /**
     * Starts at 100 by 20 at the origin; setBounds places it, and updateBounds may widen it while
     * painting.
     */
    private Rectangle bounds;
    private Font font;

    private ChartSettings2 context;
    private Color background;
    private String key;
	private ChartArea host;        		// the controlling chart
	private ChartGroups labelProvider;

    public ScrollControl( 
    		final ChartSettings2 context, 
    		final String key, 
    		final ChartArea host) {
    	
    	super( context);
    	
        this.key = key;
        
        bounds = new Rectangle(100, 20);
        
        this.context = context;
        this.host = host;
    	this.scrollButtons = new ObjectList( 2);
        
        // Width is derived from leftArrowPattern alone, height from both patterns.
        buttonWidth = computeButtonWidth();
        buttonHeight = computeButtonHeight();
        
        background = Color.LIGHT_GRAY;
        
        BitmapButton b = new BitmapButton( "scroll to the left", rightArrowPattern, this, this.context);
        scrollButtons.add(b);
        b = new BitmapButton("scroll to the right", leftArrowPattern, this, this.context);
        scrollButtons.add(b);
        // Loads the background colour and the button themes from the context.
        applySettings( this.context);
    }
    
    @Override
    public void release() {
    	if (isReleased2()) {
    		return;
    	}
    	
    	this.context = null;
    	
        // Each button is released before the list is cleared.
        for ( int i = 0; i < scrollButtons.size(); i++) {
        	( (BitmapButton) scrollButtons.get(i)).release();
        }
        scrollButtons.clear();
    	this.context = null;
    	this.font = null;
    	labelProvider = null;
    	host = null;
    	super.release();
    }
    
    
    public String getKey() {
        return key;
    }
    
    private boolean hasLabel() {
        return labelProvider != null && labelProvider.indicatorName( key) != null;
    }
    
    public void setLabelProvider( final ChartGroups theLabelProvider) {
    	this.labelProvider = theLabelProvider;
    }
    

    /**
     * Longest row plus 4 pixels of margin, e.g. 4 becomes 8.
     */
    private int computeButtonWidth() {
        int space = 0;

        for (int i = 0; i < leftArrowPattern.length; i++) {
            space = Math.max(space, leftArrowPattern[i].length);
        }

        space += 4;

        return space;
    }

    /**
     * Taller pattern plus 4, e.g. 7 rows give 11.
     */
    private int computeButtonHeight() {
        return Math.max(Math.max(0, leftArrowPattern.length), rightArrowPattern.length) + 4;
    }


    @Override
    public void onCommand(String label) {
    	// The groups are released at the end in every case, including unknown labels that change
    	// nothing.
    	ChartGroups groups = host.getGroups();

    	boolean contentChanged = false;
    	
    	if ( label.equals( "scroll to the left")) {
            contentChanged = groups.detachFirstIndicator( key);
    	} else if ( label.equals( "scroll to the right")) {
            contentChanged = groups.swapEndIndicators( key);
    	}

        if ( contentChanged) {
        	host.setGroups( groups);
        }

        groups.releaseGroups();
    }

    @Override
    public void refresh() {
    }
    
    @Override
    public void applySettings(ChartSettings2 settings) {
        if (isReleased2() || settings == null) {
        	return;
        }
        
        // Any Throwable is reported instead of propagating; if reading the colour fails, the old
        // background stays.
        try {
	        this.background = settings.getDrawing().getColor("Background");
	        
	        if (scrollButtons != null) {
	            for (int i = 0; (scrollButtons != null) && (i < scrollButtons.size()); i++) {
	            	((BitmapButton) scrollButtons.get( i)).applyTheme( settings);
	            }
	        }
        } catch (Throwable t) {
			ErrorReporter.report(t, getClass(),  "load from general settings");
        }

    }

    public void setFont( final Font font) {
        this.font = font;
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds( x, y, width, height);
    }
    
    /**
     * Layout with bounds.x 0 and label width 50: the left button sits at x 4 with size
     * buttonWidth+8 by buttonHeight+4, the text starts at 4+8+8+4 = 24, and the right button at
     * 24+50+4 = 78.
     */
    @Override
    public void paint(Graphics g, InteractionMode mode) {
        if (hasLabel()) {            
            updateBounds(g);
            final int ox = 4, oy = 4;
            Rectangle clip = g.getClipBounds();
            // Drawing is clipped to the box, and the caller's clip is restored at the end.
            g.setClip( bounds.x, bounds.y, bounds.width, bounds.height);
            if ( mode == InteractionMode.SELECTION) {
                g.setColor( ChartColors.FOREGROUND );
            } else {
                g.setColor( background);
            }

            g.fillRect( bounds.x + ox, bounds.y + 2, bounds.width - ox, bounds.height - 1);

            int x0 = bounds.x + ox, y0 = bounds.y + oy;

            BitmapButton left = (BitmapButton) scrollButtons.first();
            BitmapButton right = (BitmapButton) scrollButtons.last();

            left.setSize(buttonWidth + 8, buttonHeight + 4);

            right.setSize(buttonWidth + 8, buttonHeight + 4);

            left.setLocation(x0, y0);

            ( (BitmapButton) scrollButtons.first()).paintButton( g, mode);

            // Text contrasts with the background: white on dark, black otherwise.
            Color textColor = (ColorUtil.isDark( background) ? Color.white : Color.black);

            if ( mode == InteractionMode.SELECTION) {
                g.setColor( ChartColors.FOREGROUND);
            } else {
                g.setColor( textColor);
            }

            final String label = labelProvider != null ? labelProvider.indicatorName( key) : "";
            int len = g.getFontMetrics().stringWidth( label);
       		x0 += buttonWidth + 8 + ox;
           		g.drawString( label, x0, bounds.y + bounds.height - 5);
            if ( mode == InteractionMode.SELECTION) {
                g.setColor( ChartColors.BACKGROUND);
            } else {
                g.setColor( background);
            }
            x0 += len + ox;
            
            right.setLocation( x0, y0);
            right.paintButton( g, mode);

            g.setClip( clip);
        }
    }

    /**
     * |= calls consumeClick on every button; the result is true if any of them reported one.
     */
    @Override
    public boolean resetSelection() {
        boolean hasActiveButtons = false;

        for ( int i = 0; i < scrollButtons.size(); i++) {
            hasActiveButtons |= ((BitmapButton) scrollButtons.get(i)).consumeClick();
        }

        return hasActiveButtons;
    }

    @Override
    public boolean handleDoubleClick( int x, int y) {
        return false;
    }

    @Override
    public boolean handleClick( int x, int y) {
        boolean claimed = false;
        if (!hasLabel()) { return claimed; }

        // Only the first button that accepts pressAt runs its command.
        if (bounds.contains(x, y)) {
            BitmapButton b;

            for ( int i = 0; i < scrollButtons.size(); i++) {
                b = (BitmapButton) scrollButtons.get(i);

                if (b.pressAt(x, y)) {
                    onCommand(b.getLabel());

                    claimed = true;
                    break;
                }
            }
        }
        return claimed;
    }

    @Override
    public boolean handleHover( int x, int y) {
        boolean claimed = false;
        if (!hasLabel()) { return claimed; }

        // Stops at the first button that accepts releaseAt.
        for (int i = 0; i < scrollButtons.size(); i++) {
            if (((BitmapButton) scrollButtons.get(i)).releaseAt(x, y)) {
                claimed = true;
                break;
            }
        }
        return claimed;
    }

    @Override
    public boolean handleDrag( int x, int y) {
        boolean claimed = false;
        if (!hasLabel()) { return claimed; }

        // |= updates hover state on every button, not just the first that matches.
        for (int i = 0; i < scrollButtons.size(); i++) {
            claimed |= ((BitmapButton) scrollButtons.get(i)).updateHover(x, y);
        }
        return claimed;
    }

    /**
     * Uses the same test as hasLabel.
     */
    @Override
    public boolean isReleased() {
        return labelProvider != null && labelProvider.indicatorName( key) != null;
    }

    @Override
    public boolean isOverButton( int x, int y) {
        // All four edges are inclusive, unlike Rectangle.contains in handleClick, which excludes
        // the right and bottom edges.
        return x <= ( bounds.x + bounds.width) &&
                x >= ( bounds.x) &&
                y >= ( bounds.y) &&
                y <= ( bounds.y + bounds.height);
    }

    /**
     * With auto adjust on, width becomes 2*(buttonWidth+16) plus the label width, e.g. 2*(8+16)+50
     * = 98; the height is kept, and without the setting the bounds stay as last set.
     */
    private void updateBounds(Graphics g) {
        if ( context.getDrawing().getBoolean("Auto adjust font size")) {
		    final String label = this.labelProvider != null ? labelProvider.indicatorName( this.key) : "";
		    int len = g.getFontMetrics().stringWidth( label);
    
		    int newWidth = 2 * ( buttonWidth + 16 ) + len;
		    this.bounds.setSize( newWidth, this.bounds.height);
        }
    }
}
