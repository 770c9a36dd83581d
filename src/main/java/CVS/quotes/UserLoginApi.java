/*
 * Turns on server login notifications and forwards each login's user details to registered record
 * listeners. The constructor registers a reset adapter with the server API.
 * enableLoginNotifications sends a notifylogins enable request and sets both flags on a valid
 * reply. applySettings resends that request when notifications were once enabled but notified has
 * since been cleared by resetNotified or release.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.connection.Options;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class UserLoginApi extends EventSourceBase {
    private ResetAdapter loginListener;
    private ObjectList loginCallbacks;
    boolean notified;
    /**
     * Set only by a successful enable and never cleared here, so it remembers that re-enabling is
     * wanted.
     */
    private boolean enabled;

    public UserLoginApi() {
        super("UserLoginAPI");
        this.notified = false;
        this.enabled = false;
        this.loginCallbacks = new ObjectList();
        this.loginListener = new ResetAdapter(this);
        ServerAPI.getInstance().addListener(this.loginListener);
    }

    protected void resetNotified() {
        this.notified = false;
    }

    @Override
    protected void release() {
        if (!this.isReleased2()) {
            this.notified = false;
            super.release();
        }
    }

    @Override
    protected void doOpen() {
    }

    @Override
    protected void doStop() {
    }

    @Override
    protected void applySettings(TimedFlag flags) {
        // re-enable notifications once they were enabled but got reset
        if (this.enabled && !this.notified) {
            enableLoginNotifications();
        }

    }

    @Override
    protected void applyProperties(Completable me) {
    }

    @Override
    protected void doStart() {
    }

    public boolean enableLoginNotifications() {
        XmlNode request = new XmlNode("notifylogins");
        request.setAttribute("status", "enable");
        ServerAPI server = ServerAPI.getInstance();
        Options options = new Options();
        XmlNode response = server.parseQuote(request);
        XmlNode reply = server.requestQuoteWith(server.getName(), response, options);
        // A reply that fails the validity check leaves both flags unchanged and returns false.
        if (server.isQuoteValid(reply)) {
            this.notified = true;
            this.enabled = true;
            return true;
        } else {
            return false;
        }
    }

    public void onUserLogin(XmlNode request) {
        // Absent attributes arrive as null and are passed on unchanged.
        String uid = request.getAttribute("userId");
        String euuid = request.getAttribute("client_unique_id");
        String name = request.getAttribute("userName");
        String firmId = request.getAttribute("firmId");
        String platform = request.getAttribute("platform");
        this.notifyUserLoggedIn(uid, name, firmId, platform, euuid);
    }

    public void notifyUserLoggedIn(String uid, String name, String firmId, String platform, String euuid) {
        for (int i = 0; i < this.loginCallbacks.size(); ++i) {
            // Each callback runs in its own try, so one that throws, or one that is not a
            // RecordListener, is reported and the rest still run.
            try {
                RecordListener listener = (RecordListener) this.loginCallbacks.get(i);
                listener.onRecordUpdate(uid, name, firmId, platform, euuid);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Server/CVSUsersLoginsNotificationAPI - notifyUserLoggedIn");
            }
        }

    }
}
