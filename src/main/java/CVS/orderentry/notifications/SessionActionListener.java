package CVS.orderentry.notifications;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.favoriteaccounts.FavoriteAccountsManager;

import java.util.Objects;

/** Refreshes the favorite accounts when a session action is performed */
class SessionActionListener implements StringActionListener {

    /** Creates the SessionActionListener
     * 
     * @param parent  Parent properties instance for this item listener
     */
    SessionActionListener(OrderEntryProperties parent) {
        // The parent is only checked for null, not kept.
        Objects.requireNonNull(parent);
    }
    
    /** @see StringActionListener#actionPerformed(String) */
    @Override
    public void actionPerformed(String event) {
        // The event text is ignored, so any session action triggers a full refresh.
        FavoriteAccountsManager.getInstance().refresh();
    }

}
