package CVS.quotes;

import CVS.LifecycleObject;

/**
 * Server-side notification service of a ServerAPI: created with the other services and released
 * with them. Nothing else in the program reaches it.
 */
class NotificationHub extends LifecycleObject {
    private ServerAPI server;

    NotificationHub(ServerAPI server) {
        this.server = server;
    }

    ServerAPI getServer() {
        return this.server;
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        this.server = null;
        super.release();
    }
}
