/*
 * Paints one text cell of the quote grid. Its pixel rectangle is the grid rectangle in baseBounds
 * scaled by the TextMetrics cell size, and paintAt fills it, draws aligned text and draws a
 * border. Each setText after the first marks the cell highlighted and adds it to the
 * RepaintScheduler, and flush removes it and clears the highlight. getTimestamp reports the time
 * of the last setText, and a BoundsListener is told of each text or highlight change.
 */
package CVS.quotes.ui;

import CVS.test.InstanceMonitor;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

class TextCell implements TimestampedTask {

   protected Color background;
   protected Color foreground;
   protected Color borderColor;
   protected Color highlightBackground;
   protected Color highlightForeground;

   protected int alignment;
   /**
    * Row height that paint() hands to paintAt; setHeight sets it.
    */
   private int height;

   /**
    * Position and size in grid units (columns and rows of the metrics cell), not in pixels;
    * contains tests against it.
    */
   private Rectangle baseBounds;
   /**
    * Pixel rectangle, derived from baseBounds only in setHeight.
    */
   protected Rectangle bounds;
   private QuotePagesInfo owner;
   protected String text;
   private BoundsListener listener;

   /**
    * Milliseconds of the last setText, or 0 before any.
    */
   private long lastUpdate;

   protected boolean highlighted;

   /**
    * False until the first setText, so the initial value is not highlighted.
    */
   private boolean initialized;


   private RepaintScheduler group;
   protected TextMetrics metrics;


   /**
    * Intersection of bounds with the current graphics clip; updateClip recomputes it on each
    * screen paint and reuses the object.
    */
   protected Rectangle clipBounds = null;
   /**
    * Reused by computeTextBounds, so the rectangle it returns is overwritten on each paint.
    */
   protected Rectangle textBounds;

    public TextCell(QuotePagesInfo owner, TextMetrics metrics) {
        this(owner, null, metrics);
    }

   public TextCell(QuotePagesInfo owner, RepaintScheduler group, TextMetrics metrics) {
         background = Color.WHITE;
      foreground = Color.BLACK;
      borderColor = Color.LIGHT_GRAY;

      highlightBackground = Color.BLUE;
      highlightForeground = Color.BLACK;

      // As paintAt reads it, 0 right-aligns, 1 left-aligns and 2 centres.
      alignment = 0;
      height = 12;

      InstanceMonitor.getInstance().onInstanceCreated(getClass());

      this.owner = owner;
      this.group = group;
      this.metrics = metrics;

      // The default grid rectangle is 8 columns by 1 row at the origin.
      baseBounds = new Rectangle(0,0,8,1);
      bounds = new Rectangle();
      lastUpdate = 0;
      highlighted = false;
      initialized = false;
	  textBounds = new Rectangle();
   }

   /**
    * Drops the scheduler, metrics and listener; afterwards setText no longer highlights or
    * notifies, and flush leaves any scheduler untouched.
    */
   public void release() {
      group = null;
      metrics = null;

      listener = null;
   }

   @Override
   protected void finalize() throws Throwable {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   public void setListener(BoundsListener listener) {
      this.listener = listener;
   }

   protected QuotePagesInfo getOwner() {
      return owner;
   }

   void setBaseBounds(Rectangle bounds) {
      baseBounds.setBounds(bounds);
   }

   Rectangle getBaseBounds() {
      return baseBounds;
   }

   Rectangle getBounds() {
      return bounds;
   }

   public void setText(String text) {
      this.text = text;
      lastUpdate = System.currentTimeMillis();

      if (!initialized) {
         initialized = true;

      } else {
         // Empty text, or a missing or disabled scheduler, leaves the highlight as it was.
         if (!"".equals(text) && group != null && group.isEnabled()) {
            highlighted = true;
            group.addEntry(this);
         }
      }

      // The listener is told on every setText, the first value included.
      notifyListener();
   }

   public String getText() {
      return text;
   }

   public void paint(Graphics g) {
        paintAt(g, 0, 0, height, false);
   }

    /**
     * Intersects in long arithmetic so that x plus width cannot overflow int; when the rectangles
     * do not overlap, the width or height comes out negative. For example, bounds 0,0,56,14 and
     * clip 10,5,100,100 give 10,5,46,9.
     */
    void updateClip(Rectangle clip) {
        if (clipBounds == null) {
            clipBounds = new Rectangle();
        }

        int r1x = bounds.x;
        int r1y = bounds.y;
        int r2x = clip.x;
        int r2y = clip.y;
        long r1x2 = (long) r1x + bounds.width;
        long r1y2 = (long) r1y + bounds.height;
        long r2x2 = (long) r2x + clip.width;
        long r2y2 = (long) r2y + clip.height;

        if (r1x < r2x) {
            r1x = r2x;
        }

        if (r1y < r2y) {
            r1y = r2y;
        }

        if (r1x2 > r2x2) {
            r1x2 = r2x2;
        }

        if (r1y2 > r2y2) {
            r1y2 = r2y2;
        }

        long w = r1x2 - r1x;
        long h = r1y2 - r1y;

        if (w < Integer.MIN_VALUE) {
            w = Integer.MIN_VALUE;
        }

        if (h < Integer.MIN_VALUE) {
            h = Integer.MIN_VALUE;
        }

        clipBounds.setBounds(r1x, r1y, (int) w, (int) h);
    }

   public void paintAt(Graphics g, int x, int y, int h, boolean printer) {
      // The highlight only shows while an enabled scheduler is attached.
      if (group == null || !group.isEnabled()) {
         highlighted = false;
      }

       Rectangle clip = g.getClipBounds();

       // On screen the clip is narrowed to the cell and restored at the end; printing leaves the
       // clip, background and highlight colours alone and draws the text in black.
       if (!printer) {
           updateClip(clip);
           g.setClip(clipBounds);
       }

      Color back = background;
      Color fore = foreground;

      if (!printer && highlighted) {
         back = highlightBackground;
         fore = highlightForeground;
      }

      g.setFont(metrics.getFont());

      // A null text is replaced by an empty string, which later getText calls also return.
      if (text == null) {
         text = "";
      }

      int w = measureText(g, text);
      int tx = 0;
      // The baseline centres the font height in the cell: bounds.y 0, height 14, font height 12,
      // ascent 9 and leading 1 give 0 + 1 + 9 + 1 = 11.
      int ty = bounds.y+y + ((bounds.height - g.getFontMetrics().getHeight()) >> 1) +
                   g.getFontMetrics().getAscent() + g.getFontMetrics().getLeading();

      // force the text rendering to become left-justified if it doesn't fit
      int align = alignment;
      if (w > bounds.width) {
         align = 1;
      }

      // Left alignment keeps 4 pixels from the left edge and right alignment keeps 3 from the
      // right: width 56 and text width 30 at x 0 give tx 23 when right-aligned. An alignment other
      // than 0, 1 or 2 leaves tx at 0.
      if (align == 1) {
         tx = bounds.x+x + 4;

      } else
      if (align == 0) {
         tx = bounds.x+bounds.width - w+x - 3;

      } else
      if (align == 2) {
         tx = bounds.x+((bounds.width - w) >> 1)+x;
      }

      if (!printer) {
         g.setColor(back);
         g.fillRect(bounds.x+x, bounds.y+y, bounds.width, bounds.height);
      }

      g.setColor(fore);

      // always use black for printing
      if (printer) {
         g.setColor(Color.BLACK);
      }

      drawText(g, computeTextBounds(tx, ty, bounds.width, bounds.height), text);

      g.setColor(borderColor);
      g.drawRect(bounds.x+x, bounds.y+y, bounds.width, bounds.height);

      if (!printer) {
        g.setClip(clip.x, clip.y, clip.width, clip.height);
      }
   }

    /**
     * Overwrites and returns the shared textBounds rectangle; x and y are the text origin, with y
     * on the baseline.
     */
    protected Rectangle computeTextBounds(int x, int y, int width, int height) {

        if (textBounds == null) {
            textBounds = new Rectangle();
        }

        textBounds.x = x;
        textBounds.y = y;
        textBounds.width = width;
        textBounds.height = height;

        return textBounds;
    }

    /**
     * Swaps in the desktop rendering hints only for this draw, then restores the previous ones;
     * needs a Graphics2D.
     */
    protected void drawText(Graphics g, Rectangle bounds, String text) {

        if (text == null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();

        Map oldHints = hintsCache.getHints(g2);
        Map newHints = hintsCache.getDesktopHints();

        hintsCache.setHints(g2, newHints);
        g2.drawString(text, bounds.x, bounds.y);
        hintsCache.setHints(g2, oldHints);

    }

    /**
     * Returns zero for null text, null graphics or missing font metrics.
     */
    protected int measureText(Graphics g, String text) {

        if (text == null || g == null) {
            return 0;
        }

        FontMetrics fm = g.getFontMetrics();
        int width = 0;

        if (fm != null) {
            width = fm.stringWidth(text);
        }

        return width;

    }

   /**
    * Passes the live bounds rectangle, not a copy.
    */
   void notifyListener() {
      if (listener != null) {
         listener.boundsChanged(bounds);
      }
   }

   void setBackground(Color c) {
      this.background = c;
   }

   void setForeground(Color c) {
      this.foreground = c;
   }

   void setBorderColor(Color c) {
      this.borderColor = c;
   }

   void setHighlightBackground(Color c) {
      this.highlightBackground = c;
   }

   void setHighlightForeground(Color c) {
      this.highlightForeground = c;
   }

   /**
    * Besides storing the height, recomputes pixel bounds from the grid rectangle: base 2,3,8,1
    * with metrics 7 by 14 gives 14,42,56,14. Until this runs, bounds is an empty rectangle, so it
    * must follow setBaseBounds and come before painting.
    */
   void setHeight(int height) {
      this.height = height;
      bounds.setBounds(baseBounds.x*metrics.getWidth(),
                        baseBounds.y*metrics.getHeight(),
                       baseBounds.width*metrics.getWidth(),
                       baseBounds.height*metrics.getHeight());
   }

   void setSelected(boolean flag) {
      
   }

   void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   @Override
   public long getTimestamp() {
      return lastUpdate;
   }

   @Override
   public void flush() {
      if (group != null) {
         group.removeEntry(this);
      }
      highlighted = false;
      notifyListener();
   }

   /**
    * Tests grid coordinates against baseBounds, not pixel coordinates against bounds.
    */
   public boolean contains(int mx, int my) {
      return baseBounds.contains(mx, my);
   }
}
