package CVS;

import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.xml.XmlNode;

/**
 * Handle the persistent GUI status of the application
 */
public class GuiStatus {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GuiStatus instance = null;

    private boolean agreed = false;
    private boolean dontPromptForOrderEntry = false;

    public static GuiStatus getInstance() {
        // The unlocked first check keeps the common path free of locking. The second check inside
        // the lock stops two threads from both creating an instance.
        if (instance == null) {
            synchronized (GuiStatus.class) {
                if (instance == null) {
                    instance = new GuiStatus();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor reads nothing, so both flags stay false until load is called.
     */
    private GuiStatus() {

    }

    public void load() {

        loadStatus();

    }

    /**
     * Read the GUI status from a persistent storage. This is implemented in an XmlNode.
     */
    private void loadStatus() {
        try {
            EventReporter.report("GUI status - load status", getClass());

            XmlNode root = ServerAPI.getInstance().getCachedSetting("status.xml");
            if (root != null) {
                // agreed
                String agreedString = root.getAttribute("agreed");
                if (agreedString != null) {
                    // Only the exact uppercase "TRUE" that saveStatus writes counts. Any other
                    // stored value clears the flag.
                    agreed = agreedString.equals("TRUE");
                }
                EventReporter.report("GUI status - agreed:" + agreedString, getClass());

                // prompt for order entry connection
                String promptForOrderEntryString = root.getAttribute("dontPromptForOrderEntryConnection");
                if (promptForOrderEntryString != null) {
                    // parseBoolean ignores case, unlike the agreed check above. An unparsable
                    // value yields false.
                    dontPromptForOrderEntry = Boolean.parseBoolean(promptForOrderEntryString);
                }
            } else {
                EventReporter.report("GUI status - status not loaded", getClass());
                // With no stored status and no access rights, the terms are treated as agreed.
                // This is kept in memory only and never saved.
                if (!ServerAPI.getInstance().hasAccessRights()) {
                    EventReporter.report("GUI status - logs server not online", getClass());
                    agreed = true;
                } else {
                    EventReporter.report("GUI status - logs server online", getClass());
                }
            }
        } catch (Throwable ex) {
            // Any Throwable, Errors included, is reported and swallowed. Flags keep whatever
            // values were set before the failure.
            ErrorReporter.report(ex, getClass(), "Status - load file");
        }
    }

    /**
     * Save the current GUI status into a persistent storage. This is implemented in an XmlNode.
     */
    private void saveStatus() {
        try {
            EventReporter.report("GUI status - save status", getClass());

            // Both attributes are written on every save, so each save replaces the whole stored
            // status.
            XmlNode root = new XmlNode("status");

            // agreed
            String agreedString = agreed ? "TRUE" : "FALSE";
            root.setAttribute("agreed", agreedString);
            EventReporter.report("GUI status - agreed:" + agreedString, getClass());

            // prompt for order entry connection
            root.setAttribute("dontPromptForOrderEntryConnection", String.valueOf(dontPromptForOrderEntry));

            ServerAPI.getInstance().sendCachedRequest("status.xml", root);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Status - save file");
        }
    }

    /**
     * Answers true if the terms of service form has been already agreed by the user.
     *
     * @return true if the GUI has been agreed
     */
    public boolean isAgreed() {
        return agreed;
    }

    /**
     * Set the value for the terms processing
     *
     * @param agreed the new value
     */
    public void setAgreed(boolean agreed) {
        // Returning early on an unchanged value avoids a server request on repeated calls.
        if (this.agreed == agreed) {
            return; // nothing to do
        }

        this.agreed = agreed;
        saveStatus();
    }

    /**
     * Answers true if the prompt for logging into order entry gateway should appear upon opening the gateway.
     *
     * @return the prompt for order entry connection flag
     */
    public boolean isPromptForOrderEntry() {
        // The stored flag is inverted. Prompting is on when the attribute is absent or false.
        return !dontPromptForOrderEntry;
    }

    /**
     * Set the prompt for logging into order entry gateway.
     *
     * @param promptForOrderEntry prompt for order entry connection
     */
    public void setPromptForOrderEntry(boolean promptForOrderEntry) {
        // Convert the public "prompt" meaning into the stored "don't prompt" flag.
        boolean newValue = !promptForOrderEntry;
        if (dontPromptForOrderEntry == newValue) {
            return; // no update
        }

        dontPromptForOrderEntry = newValue;
        saveStatus();
    }
}
