package CVS.r.order;

import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;

/**
 * <p/>
 * Represents an account descriptor of a logon account together with its
 * connection status.
 * <p/>
 *
 */
public class AccountDescriptor {

    /**
     * Represents the current status of a logon or connection to an order server.
     */
    private ConnectionState kind;
    /**
     * The reason the connection is in this status.
     */
    private DisconnectReason category;
    /**
     * Represents account attributes, such as broker firm and name.
     */
    private AccountSettings settings;
    /**
     * Represents an alias or label associated with this account descriptor.
     */
    private String label;

    /**
     * Starts from fresh default settings and then sets the provider. The call to this(...) must
     * come first, which is why the provider is set afterwards.
     */
    public AccountDescriptor(ConnectionState s, DisconnectReason r, FeedSource provider) {
        this(s, r, new AccountSettings(), null);
        this.settings.setValue(AccountSettings.providerKey, provider);
    }

    /**
     * Same as the constructor above, with a label.
     */
    public AccountDescriptor(ConnectionState s, DisconnectReason r, FeedSource provider, String label) {
        this(s, r, new AccountSettings(), label);
        this.settings.setValue(AccountSettings.providerKey, provider);
    }

    public AccountDescriptor(ConnectionState s, DisconnectReason r, AccountSettings settings) {
        this(s, r, settings, null);
    }

    /**
     * <p/>
     * Creates an account descriptor with the specified settings and reason
     * code. Null settings are replaced by default settings.
     * <p/>
     *
     * @param s The connection status this descriptor stands for.
     * @param r The reason for the connection to be in this status.
     */
    public AccountDescriptor(ConnectionState s, DisconnectReason r, AccountSettings settings, String label) {
        this.kind = s;
        this.category = r;
        // Null settings are replaced, so getSettings never answers null. Settings passed in are
        // held as given, not copied.
        this.settings = settings != null ? settings : new AccountSettings();
        this.label = label;
    }

    public ConnectionState getKind() {
        return this.kind;
    }

    public DisconnectReason getCategory() {
        return category;
    }

    public AccountSettings getSettings() {
        return settings;
    }

    public String getLabel() {
        return label;
    }
}
