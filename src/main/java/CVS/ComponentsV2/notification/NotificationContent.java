package CVS.ComponentsV2.notification;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The interface of the contents displayed by <code>NotificationPanel</code>
 * objects.
 * <p>
 * Each implementation provides the component to display and, through the
 * {@link #getBounds2(java.awt.Rectangle) } method, the area in which the
 * <code>NotificationPanel</code> places its message.
 *
 */
public interface NotificationContent {

    /**
     * @return The <code>JComponent</code> that will be displayed by the
     * <code>NotificationPanel</code>.
     */
    public JComponent getContent();

    /**
     * @param aReusable Object that may be reused for the result.
     * @return The <code>Rectangle</code> that defines where the message
     * is placed by the <code>NotificationPanel</code>.
     */
    Rectangle getBounds2(final Rectangle aReusable);

    /**
     * Both hooks default to doing nothing, so an implementation only overrides the ones it needs.
     */
    default void onDismiss() { ; }

    /**
     * @param aMessage A message for the content.
     */
    default void onMessage(final String aMessage) { ; }
}
