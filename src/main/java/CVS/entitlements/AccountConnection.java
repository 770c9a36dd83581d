package CVS.entitlements;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Represents an order entry connection with its account entitlements.
 * The title identifies the connection.
 */
class AccountConnection extends ConnectionNode {
    /**
     * The name is both the title used by ConnectionRegistry.findConnection and the sole basis of
     * equality.
     */
    private String name;
    private ObjectList entitlements;

    /**
     * Constructs a connection with the given name and entitlements.
     */
    public AccountConnection(String accountName, ObjectListView entitlements) {
        if (accountName == null)
            accountName = "Unknown";
        this.name = accountName;
        // The entitlements are copied into this connection's own list. Later changes come only
        // through setInfo.
        this.entitlements = new ObjectList(entitlements.size());
        this.entitlements.addAll(entitlements);
    }

    /**
     * Release this object.
     */
    @Override
    public void release() {
        if (isReleased())
            return;
        this.entitlements.release();
        super.release();
    }

    /**
     * Returns the hash code value for this object.
     */
    @Override
    public int hashCode() {
        // Kept consistent with equals. Connections with the same name are equal and hash alike.
        return this.name.hashCode();
    }

    /**
     * Two connections are equal when their names are equal.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (this == o)
                return true;
            if (o == null)
                return false;
            // Only exact AccountConnection instances compare equal, not subclasses.
            if (getClass() != o.getClass())
                return false;

            // Compare
            AccountConnection c = (AccountConnection) o;
            return this.name.equals(c.name);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - compare two OE connections");
            return false;
        }
    }

    /**
     * Returns the name for this connection.
     */
    @Override
    public String getTitle() {
        return this.name;
    }

    /**
     * Returns the entitlements view for this connection.
     */
    @Override
    public ObjectListView getInfo() {
        return this.entitlements.getView();
    }

    /**
     * Sets the entitlements for this connection.
     */
    @Override
    public void setInfo(ObjectListView entitlements) {
        // The list is replaced under its own lock. The view from getInfo reflects the same list.
        synchronized (this.entitlements) {
            this.entitlements.clear();
            this.entitlements.addAll(entitlements);
        }
    }
}
