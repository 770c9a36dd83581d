package CVS.orderentry.notifications;

import CVS.quotes.LoadKey;
import CVS.quotes.ServerAPI;
import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Background task that saves the given node as the custom usernames list. The settings argument
 * is only null-checked and is not kept.
 */
class CustomUsernamesTask extends RunnableTask {
    final XmlNode node;

    CustomUsernamesTask(NotificationsFromOtherUsersSettings notificationsFromOtherUsersSettings, XmlNode xmlNode) {
        this.node = xmlNode;
        Objects.requireNonNull(notificationsFromOtherUsersSettings);
    }

    @Override // CVS.util.RunnableTask
    public void execute() {
        ServerAPI.getInstance().writeSetting(new LoadKey("oe_custom_usernames_list.xml", false, true), this.node);
    }
}
