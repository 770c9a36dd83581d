/*
 * Draws a page header strip with the date and time on the left and the segment and page labels
 * right-aligned, and reports the date text size to a BoundsListener. The header is placed in
 * character cells (headerBounds). It is turned into pixels (drawBounds) by multiplying with the
 * TextMetrics cell width and height whenever setRowHeight, applyTheme or readConfig runs, so a
 * setHeaderBounds call only shows after one of those. A HeaderClockTask started in the constructor
 * calls notifyTextSize once per second until dispose cancels it. paintAt sets timeVisible, which
 * notifyTextSize also reads, so a header too narrow for the date stops reporting its size.
 */
package CVS.quotes.ui;

import CVS.AppVersion;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.test.InstanceMonitor;
import CVS.themes.ModuleConfig;
import CVS.properties.PropertyContainer;
import CVS.util.DateTime;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class PageHeader {
	
	private String      frameId;
	private String      tabTitle;
	private Rectangle   headerBounds;
	private Rectangle   drawBounds;
	/**
	 * Reused for every report by notifyTextSize, so a listener must copy it rather than keep the
	 * reference.
	 */
	private Rectangle   scratchBounds;
	
	// Theme properties
	private Color       backgroundColor  = Color.LIGHT_GRAY;
	private Color       foregroundColor  = Color.BLACK;
	private Color       borderColor      = Color.LIGHT_GRAY;
	private int         rowHeight        = 12; 
	
	// UI
	private BoundsListener listener = null;
	private TextMetrics  metrics     = null;

	// Date panel.
	private DateFormat dateFormat;
	private Date       date;
	private boolean    timeVisible  = true;
	private HeaderClockTask clock        = null;
	
	// Text labels
	private QuoteLabels labels;
	
	public PageHeader(
	        final String       rframeId,
			final String       rtabTitle,
			final TextMetrics  rmetrics) {
		super();
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		this.frameId      = rframeId;
		this.tabTitle     = rtabTitle;
		this.metrics      = rmetrics;
		// In cell units: zero width and three rows tall. drawBounds stays empty until one of the
		// recomputing methods runs.
		this.headerBounds = new Rectangle(0,0,0,3);
		this.drawBounds   = new Rectangle();
		this.scratchBounds= new Rectangle();
		
		this.labels       = new QuoteLabels(this);
		
		// Full date and full time styles in the application language's locale, so the text length,
		// and with it the reported width, depends on the locale.
		this.dateFormat   = SimpleDateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL,AppVersion.getLanguage().getLocale());
		this.date          = new Date();
		// start clock.
		if (isLive()) {
	        // isLive returns true, so the clock is always created here and runs until dispose
	        // cancels it.
	        clock = new HeaderClockTask(this);
	        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(clock,500, 500);
		}
	}
	
	/**
	 * After this, notifyTextSize returns early because the listener is null. paint and the
	 * bounds-recomputing methods dereference metrics, so they must not be called after dispose.
	 */
	public void dispose () {
	    if (clock!=null) {
	        clock.cancel();
	    }
	    
	    // nullify.
	    metrics          = null;
	    listener         = null;
	    clock            = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
	    InstanceMonitor.getInstance().onInstanceReleased(getClass());
	    super.finalize();
	}
	
	/**
	 * The client may set the column offset, this rectangle is transformed to real units later.
	 * @param hbounds
	 */
    void setHeaderBounds (final Rectangle hbounds) { 
       // Copies the values, so the caller's rectangle is not kept. drawBounds is not recomputed
       // here.
       this.headerBounds.setBounds(hbounds);
    }
    
    Rectangle getHeaderBounds (){ 
        // Returns the live rectangle, so changes made through it alter the header's cell layout
        // directly.
        return headerBounds ;
     }

    Rectangle getDrawBounds()  {
        return drawBounds;
    }
    
    public void setListener (final BoundsListener i) {
        this.listener = i;
    }
    
    public void setRowHeight (final int rowHeight) {
        // Example: header cells (0,0,80,3) with 7×14 pixel cells give drawBounds (0,0,560,42).
        this.rowHeight= rowHeight;
        // update draw bounds
        drawBounds.setBounds(
                headerBounds.x*metrics.getWidth(),
    			headerBounds.y*metrics.getHeight(),
    			headerBounds.width*metrics.getWidth(),
    			headerBounds.height*metrics.getHeight());
    }
    
	public void paint(final Graphics g) {
        // Print on screen
		paintAt(g,0,0,rowHeight,false);
	}
    
	public void paintAt(
			final Graphics    g,
			final int         xoffset,
			final int         yoffset,
			final int         yspacing,
			final boolean     printing) {
		// Set the clip
        final Rectangle clipBound = g.getClipBounds();
        if (!printing) {
            // On screen, drawing is limited to the header and the caller's clip is put back at the
            // end. When printing, the caller's clip is left alone.
            g.setClip(clipBound.intersection(drawBounds));
        }
   
	    //
	    /// DATE information.
	    //
	    g.setFont(metrics.getFont());
	    String datePart;
	    if (isLive()) {
            date.setTime(System.currentTimeMillis());
       	    datePart= labels.dateTimeLabel + dateFormat.format(date);
	    } else {
	        date.setTime(lastUpdate.getMillis());
            datePart= labels.dateTimeLabel + dateFormat.format(date);
	    }
	    
	    
	    // File information.
	    //Paint frame,page.
	    final String   frameP = labels.segmentLabel  +  frameId;
	    final String   pageP  = labels.pageLabel     +  tabTitle;
	    final int      framePW= metrics.getFontMetrics().stringWidth(frameP);
	    final int      pagePW = metrics.getFontMetrics().stringWidth(pageP);
	    // The wider of the two labels; both are drawn from the same x, so their left edges line up
	    // at the start of the right-hand block.
	    final int      dbrPW  = pagePW>framePW ? pagePW : framePW;
	    
	    // Once the labels leave too little room, the date is hidden, and it is shown again
	    // when they fit.
	    if ((pagePW + dbrPW + 3*metrics.getWidth())>=drawBounds.width)
	    {
	        // Example: page label 120 px, frame label 100 px, cell width 7 gives 120 + 120 + 21 =
	        // 261. A header 261 px wide or narrower hides the date, and 262 px shows it.
	        timeVisible = false;
	    }
	    else
	    {
	        timeVisible = true;
	    }
	    ////////
	    //
	    /// Painting
	    //
	    ////////
	    
	    //
	    /// Background 
	    //
	    if (!printing) {
    	    g.setColor(backgroundColor);
    	    g.fillRect(drawBounds.x+xoffset, 
    		    	   drawBounds.y+yoffset,
    		    	   drawBounds.width, drawBounds.height);
	    }
	    
	    //
        /// Text foreground color 
        //
	    if (printing) {
	        g.setColor(Color.BLACK);
	    }
	    else {
	        g.setColor(foregroundColor);
	    }
	    
	    // 0. Smooth style.
	    final RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        final Graphics2D       g2          = (Graphics2D) g;
        // The current hints are saved so that the desktop text hints apply only while the strings
        // are drawn, and are restored afterwards.
        final Map hints = hintsCache.getHints(g2); 
        hintsCache.setHints(g2,hintsCache.getDesktopHints());
        
       
        // Baseline row counter. The date and the frame label share row 1 (one cell height down)
        // and the page label uses row 2; the post-increments advance it after each label.
        int vOffset=1; // rows
	    // 1.  Date panel
        if (timeVisible)
        {
            g.drawString(
        			     datePart,
	        		     metrics.getWidth() + xoffset,
	        		     vOffset * metrics.getHeight() + yoffset);
        }

	    // 3. Paint Frame,Page entries.
    	g.drawString(frameP,
	    		     drawBounds.width - metrics.getWidth() - dbrPW + xoffset,
	    		     vOffset++ * metrics.getHeight() + yoffset);
    	
    	g.drawString(pageP,
    		         drawBounds.width - metrics.getWidth() - dbrPW + xoffset,
    		         vOffset++ * metrics.getHeight() + yoffset);
    	
    	hintsCache.setHints(g2,hints);
    	
    	// 5. Draw border
        g.setColor(borderColor);
        // The outline is drawn, then the right edge is drawn again one pixel inside it.
        g.drawRect(drawBounds.x+xoffset, 
                   drawBounds.y+yoffset, 
                   drawBounds.width, drawBounds.height);
        
        // 6. Draw right edge
        g.drawLine(
                drawBounds.x+drawBounds.width -1+xoffset, 
                drawBounds.y+yoffset,
                drawBounds.x+drawBounds.width -1+xoffset,
                drawBounds.y+drawBounds.height-1+yoffset);
	    
	    // Reset the clip
	    if (!printing) {
    	    g.setClip(clipBound);
	    }
	}
	
    /**
     * @param mcon theme to apply.
     */
    protected void applyTheme(final ModuleConfig mcon) {
       // Any ModuleConfig other than a QuotePagesTheme fails this cast with ClassCastException.
       final QuotePagesTheme theme = (QuotePagesTheme) mcon; 
	   backgroundColor       = (Color) theme.getSetting("page header background color").getValue();
	   foregroundColor       = (Color) theme.getSetting("page header foreground color").getValue();
	   
	   drawBounds.setBounds(
	        headerBounds.x*metrics.getWidth(),
			headerBounds.y*metrics.getHeight(),
			headerBounds.width*metrics.getWidth(),
			headerBounds.height*metrics.getHeight());
	   
	   // drawBounds is recomputed with the current metrics first, so the listener is notified with
	   // the new layout in place.
	   notifyTextSize();
	}
    
    public void readConfig(final PropertyContainer config) {
        backgroundColor = (Color) config.getProperty("Header Background").getValue();
        foregroundColor = (Color) config.getProperty("Header Foreground").getValue();
        rowHeight       = TextMetrics.getFontSize(config);
 
        drawBounds.setBounds(
               headerBounds.x*metrics.getWidth(),
               headerBounds.y*metrics.getHeight(),
               headerBounds.width*metrics.getWidth(),
               headerBounds.height*metrics.getHeight());
        notifyTextSize();
    }

    /**
     * Reports the size of the date text to the listener.
     */
    public void notifyTextSize() {
        // Read once into a local, so a listener cleared by dispose or setListener between the
        // check and the call cannot cause a call on null.
        final BoundsListener l = listener;
        
        if (l != null && timeVisible) {
            String datePart;
            if (isLive()) {
                date.setTime(System.currentTimeMillis());
                 datePart= labels.dateTimeLabel + dateFormat.format(date);
            } else {
                date.setTime(lastUpdate.getMillis());
                datePart= labels.dateTimeLabel + dateFormat.format(date);
            }
            
            if (metrics != null) {
                // Width is estimated as character count times cell width: 40 characters with 7 px
                // cells give 280 px, one cell high.
                final int w = metrics.getWidth() * datePart.length();
                final int h = metrics.getHeight();
                scratchBounds.setBounds(0,0,w,h);
                l.boundsChanged(scratchBounds);
            }
        }
    }

    /**
     * Time shown when the header is not live; replaced by resetTime.
     */
    private DateTime lastUpdate= new DateTime();

    public void resetTime() {
        if (isLive()) return;
        lastUpdate = new DateTime();
        notifyTextSize();
    }
    
    private boolean isLive() {
        // Returns true, so every live branch in this class is the one taken.
        return true;
    }

    void setBorderColor (final Color x) {
        this.borderColor = x;
    }

}
