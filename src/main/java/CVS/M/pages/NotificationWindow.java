/*
 * Shows a speech-bubble popup with one order position's preview text just above an anchor
 * rectangle, and hides it after five seconds or when its cross is clicked. setAnchor must run
 * first, since it builds the panel holding the label and stores the rectangle placeWindow reads;
 * setItem then sets the text and marks the window ready. requestShow starts a repeating 500 ms
 * Swing timer whose listener calls showWindow on the event thread. showWindow sizes the content,
 * places the window, builds the bubble shape shared with BubbleBorder and starts the one-shot hide
 * timer.
 */
package CVS.M.pages;

import CVS.CVSApplication;
import CVS.M.orderentry.OrderEntryStatusItem;
import CVS.ComponentsV2.display.ScreenLocator;
import CVS.orderentry2.PositionWrapper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class NotificationWindow implements MouseListener, MouseMotionListener {

  private final Color textColor = Color.black;
  private final Color backgroundColor = Color.orange;
  final Color borderColor = Color.black;
  
  /**
   * Insets are top 10, left 10, bottom 15, right 15. They are added around the label to get the
   * content size and also serve as the border insets.
   */
  Insets padding = new Insets(10,10,15,15);
  
  /** The OrderEntryStatusItem that uses this notification window. */
  private OrderEntryStatusItem host;
  private Rectangle screenBounds;
  private PositionWrapper item;
  private JWindow window;
  private JPanel panel;
  private JLabel label;
  private String text;
  /**
   * Label width plus horizontal padding, set in showWindow and read by the shape builders and
   * NotificationPanel's close cross.
   */
  int contentWidth;
  private int contentHeight;
  private Area shape;
  Area borderShape;
  RenderingHints renderingHints;
  Rectangle closeBounds;
  private Rectangle anchorBounds;
  private boolean dirty;
  private int pressX;
  private int pressY;
  
  /**
   * True from requestShow until hideWindow, including the poll delay before the window appears.
   */
  private boolean active;
  
  private final Timer hideTimer; 
  private final HideTimerListener hideListener;
  private final int hideDelay = 5000;
  
  private final Timer showTimer;
  private final ShowPollListener showListener;
  private final int pollDelay = 500;
  /**
   * Set by requestShow and cleared by ShowPollListener after it calls showWindow.
   */
  boolean showRequested = false;
    
  /**
   * True after setItem and false after hideWindow; showWindow does nothing while it is false.
   */
  private volatile boolean ready = false;
  private boolean suppressed;


  public NotificationWindow( final OrderEntryStatusItem host ) {

    // The host must be set before requestShow, which calls host.hidePopup.
    this.host = host;
    
    init();
    
    hideListener = new HideTimerListener(this);
    hideTimer = new Timer(hideDelay, hideListener);
    // Each restart in showWindow makes it fire once 5000 ms later, and HideTimerListener then
    // hides the window.
    hideTimer.setRepeats(false);
    
    showListener = new ShowPollListener(this);
    showTimer = new Timer(pollDelay, showListener);
    // Each tick shows the window only when a request is pending, so several requests within one
    // 500 ms interval produce a single show.
    showTimer.setRepeats(true);
  }

  public void setLabelFont(final Font font ) {
    
    if ( label != null ) {
      // A null font leaves the label's current font unchanged.
      if ( font != null ) label.setFont(font);
    }
    else {
      label = new JLabel();
      if ( font != null ) label.setFont(font);
    }
  }
  

  /**
    * Initializes the window, its label and its mouse listeners.
   */
  private void init() {
    
    suppressed = false;
    dirty = false;
    pressX = 0;
    pressY = 0;

    renderingHints =
      new RenderingHints( 
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    
    window =
      new JWindow( CVSApplication.getInstance().getWorkspacesFrame() );
    closeBounds = new Rectangle();
    label = new JLabel();
    label.setForeground(textColor);
    text = "";
    // This starting size is replaced when showWindow packs the window.
    window.setSize(new Dimension(250,60));
    window.addMouseListener(this);
    window.addMouseMotionListener(this);
    GridLayout layout = new GridLayout( 1, 1 );
    window.setLayout(layout);
    
    // Keeps the popup usable while an application-modal dialog is open.
    window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
  }


  public boolean isSuppressed() {

    return suppressed;
  }

  /** Sets the PositionWrapper to be shown */
  public void setItem( PositionWrapper item ) {
    
    this.item = item;
    // The preview text is computed now; later changes to the item appear only after update or
    // refresh.
    text  = PopunderTooltipText.previewText(item);
    ready = true;
  }
  
  
  public synchronized void requestShow() {
    
    showRequested = true;
    active =true;
    // Hides the host's own popup first. The window appears at the next poll tick, up to 500 ms
    // later.
    host.hidePopup();
    
    if ( !showTimer.isRunning() ) showTimer.start();
  }
  

  /** Shows the notification window. */
  final void showWindow() {
    
    // Off the event thread, an error is reported and nothing is shown.
    if ( !SwingUtils.isOnEventThread() ) {
      ErrorReporter.report(
        new Exception( "Invocation of NotificationWindow._showWindow()" 
          + " in NOT on the Events Thread" ), 
        NotificationWindow.class );
      return;
    }
    
    if ( !ready ) return;
    
    try {
      
      label.setText(text);
      // Packing first gives the label its laid-out size. Example: a 180x20 label gives a
      // contentWidth of 205 and a contentHeight of 45.
      window.pack();
      int lWidth = label.getWidth();
      int lHeight = label.getHeight();
      contentWidth = lWidth + padding.right + padding.left;
      contentHeight = lHeight + padding.top + padding.bottom;
        
      // The window is shown only when placement succeeds; otherwise it stays as it was.
      if ( placeWindow(contentWidth, contentHeight) ) {
        borderShape = createBubbleShape();
        // The window's shape is the outline enlarged by about 1.5 px, slightly larger than the
        // border shape BubbleBorder strokes.
        shape = scaleShape(borderShape);
    
        window.setShape(shape);
        window.setVisible(true);
        // Restarting makes the five-second delay count from the latest show.
        hideTimer.restart();
      }
    }
    catch ( Throwable t ) {
      // Any failure while sizing or placing the window is printed, and the window is left as it
      // was.
      t.printStackTrace();
    }
  }

  
  /** Hides the notification window. */
  public synchronized void hideWindow( ) {
    
    // Cleared at once, even when the actual hide is deferred.
    active = false;
    if ( !SwingUtils.isOnEventThread() ) {
      // Off the event thread, the hide is queued on the event thread through one reused
      // HideWindowTask.
      if ( hideTask == null ) {
        hideTask = new HideWindowTask(this);
      }
      SwingUtils.invokeLater(hideTask);
      return;
    }

    window.setVisible(false);
    // A pending or later show does nothing until setItem marks the window ready again.
    ready = false;
    hideTimer.stop();
  }
  private HideWindowTask hideTask;
    
  
  /** Re-reads the shown item's text; an open window is laid out and placed again. */
  public synchronized void update() {

    if ( item != null ) text = PopunderTooltipText.previewText(item);
    // A visible window is re-laid out through showWindow, which refuses to run off the event
    // thread.
    if ( window != null && window.isVisible() ) SwingUtils.invokeNowOrLater(new Runnable() {
      public void run() { showWindow(); }
    });
  }

  /** Re-reads the shown item's text into the label. */
  public synchronized void refresh() {

    if ( item == null ) return;
    text = PopunderTooltipText.previewText(item);
    // Only the label text changes; unlike update, the window is not packed or reshaped.
    if ( label != null && window != null && window.isVisible() ) label.setText(text);
  }


  /** Sets a new anchor bounds for the window. */
  public void setAnchor( Rectangle bounds ) {
    
    if ( isSuppressed() ) return;
    
    if ( window == null ) return;

    // The rectangle is stored as given, in the same desktop coordinates the window is placed in.
    anchorBounds = bounds;
    dirty = false;
    
    // The panel is built on the first anchor only; later calls just replace anchorBounds.
    if ( panel == null ) {
      panel = new NotificationPanel(this);
      panel.setBorder( new BubbleBorder(this) );

      panel.setBackground(backgroundColor);
      panel.setLayout(new BorderLayout());
      panel.add( label, BorderLayout.CENTER );
      window.setContentPane(panel);
      window.validate();
    }
  }
  

  
  /** Position the popup just above the status item's anchor bounds. */
  private boolean placeWindow( int width, int height ) {
    
    // Device
    screenBounds = ScreenLocator.getInstance()
      .findDevice(anchorBounds)
      .getDefaultConfiguration()
      .getBounds();

    // Location relative to Desktop coords
    int proposedX = (int)( anchorBounds.getX() - 3*width/4
      + ( padding.left + padding.right )/2 );
    // Example: anchor x 1000 and width 205 give 1000 - 153 + 12 = 859. Anchor y 800 and height 45
    // give 753, which puts the window's bottom 2 px above the anchor.
    int proposedY = (int) anchorBounds.getY() - height - 2;

    // Adjust x/y to stay on current device
    int x = clampX( proposedX, width );
    // The window is kept entirely on the screen that holds the anchor.
    int y = clampY( proposedY, height );

    // Placement fails when either coordinate is 0 or less, for example when clamped to the left
    // edge of a screen that starts at x 0.
    if ( x > 0 && y > 0 ) {
      window.setLocation(x,y);
      return true;
    }
    
    return false;
  }
  
  /**
   * A window too far left snaps to the screen's left edge, and one too far right is aligned to its
   * right edge. Example: a screen 0 to 1920 with x 1800 and width 205 gives 1715.
   */
  private int clampX( int x, int width ) {
    
    int deviceX = screenBounds.x;
    
    if ( x < deviceX ) {
      x = deviceX;
    }
    else if ( x + width > screenBounds.x + screenBounds.width ) {
      x = screenBounds.x + screenBounds.width - width;
    }
  
    return x;
  }
  
  
  private int clampY(int y, int height) {
    
    // Applies the same rule vertically, against the top and bottom edges of the screen.
    int deviceY = screenBounds.y;
    
    if ( y < deviceY ) {
      y = deviceY;
    }
    else if ( y + height > screenBounds.y + screenBounds.height ) {
      y = screenBounds.y + screenBounds.height - height;
    }
  
    return y;
  }
  

  /** Create the Shape for a simple speech-bubble-like popup. */
  private Area createBubbleShape() {
    
    final int insetLeft = 1;
    final int insetTop = 1;
    final int insetRight = 3;
    final int insetBottom = 3;
    final int arcWidth = 10;
    final int arcHeight = 10;
    final int pointerWidth = 8;
    final int pointerHeight = 8;
    
    // Example: content 205x45 gives w 202 and h 42, so the rounded rectangle at (1,1) is 202x34.
    // The triangle runs from x 143 to 159 at y 34 down to a tip at (151, 42) and overlaps the
    // rectangle's bottom edge by 1 px.
    int w = contentWidth - insetRight;
    int h = contentHeight - insetBottom;

    RoundRectangle2D.Double mainShape = new RoundRectangle2D.Double( 
      insetLeft, insetTop, w, h - pointerHeight, arcWidth, arcHeight );
    
    Polygon triangle = new Polygon();
    triangle.addPoint(3*w/4 - pointerWidth, h - pointerHeight );
    triangle.addPoint(3*w/4 + pointerWidth, h - pointerHeight );
    triangle.addPoint(3*w/4, h);

    Area shape = new Area(mainShape);
    shape.add( new Area(triangle) );
    
    return shape;
  }
  
  
  /** Scales the shape up by 1.5 px in each dimension. */
  private Area scaleShape( Area shape ) {
    
    int w = contentWidth - 3;
    int h = contentHeight - 3;
    
    // Example: with w 202, xScale is about 1.0074, so the right edge at x 203 moves to about
    // 204.5. The left edge barely moves, since the translation is under 0.01 px.
    double wPixel = 1.5d / (double)w;
    double hPixel = 1.5d / (double)h;
    
    double xScale = 1d + wPixel;
    double yScale = 1d + hPixel;
    double xTranslate = ( 1d - xScale )/2d;
    double yTranslate = ( 1d - yScale )/2d;
    AffineTransform transform = new AffineTransform();
    transform.translate(xTranslate, yTranslate);
    transform.scale(xScale, yScale);
    
    return shape.createTransformedArea(transform);
  }

  @Override
  public void mouseDragged( MouseEvent e ) {
    
  }

  @Override
  public void mouseClicked( MouseEvent e ) {

    int x = e.getX();
    int y = e.getY();

    // closeBounds is filled by NotificationPanel's painting, so clicks before the first paint
    // match nothing.
    if ( closeBounds.contains(x,y) ) {
      hideWindow();
    }
  }
  

  @Override
  public void mousePressed( MouseEvent e ) {
    
    pressX = e.getX();
    pressY = e.getY();
  }
 
  @Override
  public void mouseMoved( MouseEvent e ) {  }
  @Override
  public void mouseReleased( MouseEvent e ) {  }
  @Override
  public void mouseEntered( MouseEvent e ) {  }
  @Override
  public void mouseExited( MouseEvent e ) { }
  
  public boolean isActive() { return active; } 
}
