/*
 * Base panel for the two dropdown arrow buttons. Mouse events come in through
 * ScrollButtonMouseListener. Holding the button down starts a ScrollThread that repeatedly sends
 * this button's command string to the scroll listeners. Releasing, leaving or disabling the button
 * stops the thread. Painting fills the background and then lets the subclass draw its arrow,
 * shifted while pressed and drawn at 40% opacity while hovered or disabled.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/*package*/ abstract class ScrollButton extends ComponentPanel {
   /**
    * A shared SRC_OVER composite at 0.4 alpha, used to fade the arrow.
    */
   private static final Composite DIMMED_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .4f);

   private String command;
   private ScrollButtonMouseListener mouseListener;
   private boolean hovered;
   private boolean held;
   private ObjectList listeners;
   private ScrollThread scrollThread;

   public ScrollButton( String command ) {
      this.command = command;
      mouseListener = new ScrollButtonMouseListener(this);
      addMouseListener(mouseListener);
      listeners = new ObjectList(1);
   }

   @Override
   public void dispose() {
      if( canClose() ) return;
      stopScrolling();
      listeners.release();
      removeMouseListener(mouseListener);
      super.dispose();
   }

   final void beginHover() {
      hovered = true;
      repaint();
   }

   final void endHover() {
      hovered = false;
      repaint();
      // Leaving the button stops repeat scrolling even if the mouse is still held down.
      stopScrolling();
   }

   final void beginPress() {
      // A disabled button ignores presses, so it neither shows the pressed offset nor starts
      // scrolling.
      if( !isEnabled() ) return;
      held = true;
      repaint();
      startScrolling();
   }

   final void endPress() {
      held = false;
      repaint();
      stopScrolling();
   }

   @Override
   public void setEnabled( boolean enabled ) {
      super.setEnabled(enabled);
      // Disabling the button while it is held goes through endPress, which stops the scroll thread
      // instead of leaving it running.
      if( !enabled && held ) {
         endPress();
      }
   }

   @Override
   public void paintComponent( Graphics graphics ) {
      super.paintComponent(graphics);
      try {
         graphics.setColor(ThemeColors.ON_DARK_TEXT);
         graphics.fillRect(0, 0, getWidth(), getHeight());
         boolean enabled = isEnabled();
         int ty = 0;
         int tx = 0;
         // The one-pixel shift is applied only when the button is both held and enabled.
         if( held && enabled ) {
            tx = 1;
            ty = 1;
         }
         // The composite is saved and restored around the arrow, so the fade does not carry over
         // to later painting with the same Graphics.
         if( hovered || !enabled ) {
            // dim
            Graphics2D g2 = (Graphics2D)graphics;
            Composite comp = g2.getComposite();
            g2.setComposite(DIMMED_COMPOSITE);
            paintArrow(graphics, tx, ty);
            g2.setComposite(comp);
         } else {
            paintArrow(graphics, tx, ty); // no dim
         }
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "QCCB - dropdown scroll - paint scroll");
      }
   }

   abstract protected void paintArrow( Graphics g, int dx, int dy );

   public void addScrollListener( ScrollListener listener ) {
      listeners.add(listener);
   }

   public void removeScrollListener( ScrollListener listener ) {
      listeners.removeIdentity(listener);
   }

   final void notifyScrollListeners() {
      try {
         for( int i=0; i<listeners.size(); i++ ) {
            ScrollListener l = (ScrollListener)listeners.get(i);
            l.onScroll(command);
         }
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "QCCB - dropdown scroll - notify scroll listeners");
      }
   }

   //##################################################
   //# scroll thread
   //##################################################
   private synchronized void startScrolling() {
      // Both start and stop are synchronized on the button, so repeated presses never run more
      // than one scroll thread at once.
      if( scrollThread != null ) return;
      try {
         scrollThread = new ScrollThread(this);
         scrollThread.start();
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "QCCB - dropdown scroll - start scroll");
      }
   }

   private synchronized void stopScrolling() {
      if( scrollThread == null ) return;
      try {
         // The thread is told to finish and the reference is dropped. A new press then creates a
         // fresh thread.
         scrollThread.markFinished();
         scrollThread = null;
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "QCCB - dropdown scroll - stop scroll");
      }
   }

   //##################################################
   //# font
   //##################################################
   public void applyFont( Font font ) {
      if( font == null ) return;
      if( canClose() ) return;
      // Fonts of size 20 or larger make the button 25 high, and all smaller fonts make it 15.
      setHeight2(font.getSize() >= 20 ? 25 : 15);
   }
}
