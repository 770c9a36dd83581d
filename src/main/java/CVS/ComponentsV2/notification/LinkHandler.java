package CVS.ComponentsV2.notification;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the action of a link clicked in the message body on to the panel's listeners.
 */
class LinkHandler implements StringActionListener
{
    final NotificationPanel panel;

    LinkHandler(NotificationPanel panel)
    {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(String link)
    {
        panel.notifyListeners(link);
    }
}
