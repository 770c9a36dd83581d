package CVS.ComponentsV2.notification;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * A <code>TransparentPanel</code> that displays the component of a {@link NotificationContent}
 * and is able to display the message passed through {@link #showMessage(java.lang.String)}
 * on top of it, inside a certain area.
 *
 * Users of this class define the bounds of this area through
 * {@link NotificationContent#getBounds2(java.awt.Rectangle)} in the
 * implementation of the {@link NotificationContent} interface.
 *
 */
public class NotificationPanel extends TransparentPanel {

    ////////////////////// Object (de-)construction  ///////////////////////////////////////////////
    public NotificationPanel(NotificationContent aContent) {
        // Shows a message body with a line border.
        this(aContent, true);
    }

    /**
     * Fields are assigned in the order the later calls need: layoutContent reads content, and
     * setForeground passes the color to messageBody, so both must exist first.
     */
    public NotificationPanel(NotificationContent aContent, boolean aBordered) {
        super();
        this.content = aContent;
        model         = new LinkHandler(this);
        listeners     = new ObjectList(1);
        messageBody   = new MessageBody(model, aBordered);
        layoutContent(false);
        // Runs after messageBody exists, so the default color also reaches the message body.
        setForeground(defaultForeground);
        hideMessage();
    }

    @Override
    public void destroy() {
        if (canClose()) return;
        super.destroy();
        listeners.release();
        if (overlay != null) {
            overlay.removeAll();
            overlay = null;
        }
        messageBody.destroy();
        content = null;
    }

    //////////////////////// Public operations ////////////////////////////////////////////////////
    public void showMessage(String aMessage) {
        // Calls from other threads are posted to the event thread and return at once, so the
        // message appears later.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater( () -> showMessage(aMessage) );
            return;
        }
        // Ignored while the message body reports itself visible. To show a different message, hide
        // the current one first.
        if (canClose() || messageBody.isVisible()) return;
        // Builds a fresh overlay holding the content and the message body before the text is set.
        rebuild(true);
        messageBody.setVisible(true);
        messageBody.setMessage(aMessage);
        revalidate();
    }

    public void hideMessage() {
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater( () -> hideMessage() );
            return;
        }
        if (canClose() || !messageBody.isVisible()) return;
        rebuild(false);
        messageBody.setVisible(false);
        revalidate();
        repaint();
    }

    @Override
    public void setForeground(final Color aFgColor) {
        // messageBody is null until the constructor assigns it, so calls made before that only
        // reach the superclass.
        super.setForeground(aFgColor);
        if (messageBody != null) messageBody.setForeground(aFgColor);
    }

    public void setTextSize(int aSize) {
        // The indent is the text size plus 10; for example, size 12 gives an indent of 22.
        if (messageBody != null) messageBody.setIndent(aSize + 10);
    }

    public void setTextFont(int aSize, final Font aFont) {
        if (messageBody != null) {
            Font font = FontFactory.deriveFontBySize(aFont, aSize);
            messageBody.setMessageFont(font);
        }
    }

    /**
     * Add a new listener for hyperlink events represented by strings.
     *
     * @param aListener
     */
    public void addListener(StringActionListener aListener) {
        listeners.add(aListener);
    }

    /**
     * Remove a previously added listener for hyperlink events represented by strings.
     *
     * @param aListener
     */
    public void removeListener(StringActionListener aListener) {
        listeners.removeIdentity(aListener);
    }

    /**
     * Propagate a link click to the listeners.
     *
     * @param aLink
     */
    void notifyListeners(final String aLink) {
        if (listeners == null)
            return;
        // Each listener is called in its own try, so a listener that throws is reported and the
        // remaining listeners still run.
        for ( int i = 0; i < listeners.size(); i++ ) {
            StringActionListener listener = (StringActionListener)listeners.get(i);
            try {
                listener.actionPerformed(aLink);
            } catch (final Throwable aError) {
                ErrorReporter.report(aError, getClass(),"Notify listeners - link action performed");
            }
        }
    }

    ////////////////////// Display layout ////////////////////////////////////////////////////////
    /**
     * Lay out the content, placed together with the message body in an overlay
     * when the message is visible.
     *
     * @param aMessageVisible
     */
    private void layoutContent(boolean aMessageVisible) {
        if (canClose()) return;
        JComponent content = this.content.getContent();
        if (aMessageVisible) {
            // Each time the message is shown, the old overlay is emptied and replaced by a new
            // one.
            if ( overlay != null ) {
                overlay.removeAll();
                overlay = null;
            }
            overlay = new OverlayPane(this);

            // FRAME_CONTENT_LAYER lies below DEFAULT_LAYER, so the message body paints on top of
            // the content.
            overlay.add(this.content.getContent(), JLayeredPane.FRAME_CONTENT_LAYER);
            overlay.add(messageBody, JLayeredPane.DEFAULT_LAYER);
            content = overlay;
        }

        // The center child is either the bare content component or the overlay that wraps it.
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
    }

    /**
     * Remove all children and lay out the content again on the event thread.
     *
     * @param aMessageVisible
     */
    private void rebuild(boolean aMessageVisible) {
        if (canClose()) return;
        if (!SwingUtils.isOnEventThread()) {
            // Blocks until the rebuild has run on the event thread, so the caller continues with
            // the new layout.
            SwingUtils.invokeAndWait( () -> rebuild(aMessageVisible));
            return;
        }

        // Clears the old child first, so the center slot only ever holds one component.
        removeAll();
        layoutContent(aMessageVisible);
    }

    //////////////////////// Instance fields ///////////////////////////////////////////////////
    final private static Color defaultForeground = Color.BLACK;

    private LinkHandler model;
    private ObjectList listeners;
    MessageBody         messageBody;
    OverlayPane overlay;
    NotificationContent content;
}
