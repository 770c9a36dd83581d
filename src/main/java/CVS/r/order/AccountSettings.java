/*
 * Holds the connection and logon settings of one order-entry account as text values in the
 * inherited attribute map, read and written through the static AttributeKey constants, together
 * with an optional vector of OrderPair properties and optional ClientInfo options. Feed source and
 * entitlement type are stored as encoded text and decoded through OeDefaults.BuySellCodec whenever
 * they are read. equals and hashCode treat two instances as the same login when a small set of
 * keys matches. toString and getFullName build display labels, adding a host and port suffix for
 * QOR connections that depends on whether ReconnectController reports the primary server. copyFrom
 * copies another instance into this one, duplicating its properties and options.
 */
package CVS.r.order;

import CVS.ProductConfig;
import CVS.auth2.JwtToken;
import CVS.auth2.ProviderRegistry;
import CVS.collections.ArrayWrapper;
import CVS.i18n.Messages;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.order.text.OeDefaults;
import CVS.orderentry2.ReconnectController;
import CVS.util.SwingUtils2;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p/>
 * Connection and logon settings of an order-entry account.
 * <p/>
 *
 */
public class AccountSettings extends AttributeMap implements Serializable {

    /**
     * Each key pairs a stored name with a declared value type; equals uses that type to choose
     * between an int, a boolean or a null-safe text comparison.
     */
    public static final AttributeKey providerKey = new AttributeKey("provider", String.class);
    public static final AttributeKey hostKey = new AttributeKey("host", String.class);
    public static final AttributeKey altHostKey = new AttributeKey("altHost", String.class);
    public static final AttributeKey portKey = new AttributeKey("port", Integer.class);
    public static final AttributeKey altPortKey = new AttributeKey("altPort", Integer.class);
    public static final AttributeKey portRangeFromKey = new AttributeKey("portRangeFrom", Integer.class);
    public static final AttributeKey portRangeToKey = new AttributeKey("portRangeTo", Integer.class);
    public static final AttributeKey adminPortKey = new AttributeKey("adminPort", Integer.class);
    public static final AttributeKey firmKey = new AttributeKey("firm", String.class);
    public static final AttributeKey usernameKey = new AttributeKey("username", String.class);
    public static final AttributeKey passwordKey = new AttributeKey("password", String.class);
    public static final AttributeKey realmKey = new AttributeKey("realm", String.class);
    public static final AttributeKey kcProviderKey = new AttributeKey("kcProvider", String.class);
    public static final AttributeKey rememberPassKey = new AttributeKey("rememberPass", Boolean.class);
    public static final AttributeKey connectAtStartupKey = new AttributeKey("connectAtStartup", Boolean.class);
    public static final AttributeKey useSslKey = new AttributeKey("useSSLConnection", Boolean.class);
    public static final AttributeKey useCompressionKey = new AttributeKey("useCompression", Boolean.class);
    public static final AttributeKey demoKey = new AttributeKey("demo", Boolean.class);
    public static final AttributeKey disableAccountsLoadingKey = new AttributeKey("disableAccountsLoading", Boolean.class);
    public static final AttributeKey connectThroughCtsKey = new AttributeKey("connectThroughCTS", Boolean.class);
    public static final AttributeKey connectThroughContingenciesAdapterKey = new AttributeKey("connectThroughContingenciesAdapter", Boolean.class);
    public static final AttributeKey multipleAccountsAccessKey = new AttributeKey("multipleAccountsAccess", Boolean.class);
    public static final AttributeKey connectionPointKey = new AttributeKey("connectionPoint", String.class);
    public static final AttributeKey useDefaultServerSettingsKey = new AttributeKey("useDefaultServerSettings", Boolean.class);
    public static final AttributeKey connectionTypeKey = new AttributeKey("connectionType", String.class);
    public static final AttributeKey hideErrorsKey = new AttributeKey("hideErrors", Boolean.class);
    public static final AttributeKey hideMessagesKey = new AttributeKey("hideMessages", Boolean.class);
    public static final AttributeKey accountNameKey = new AttributeKey("accountName", String.class);
    public static final AttributeKey markedForConnectKey = new AttributeKey("markedForConnect", Boolean.class);
    public static final AttributeKey fetchAccountsKey = new AttributeKey("fetchAccounts", Boolean.class);
    public static final AttributeKey sessionIdKey = new AttributeKey("sessionId", String.class);
    public static final AttributeKey alternatePortsKey = new AttributeKey("alternatePorts", Boolean.class);
    public static final AttributeKey fetchMessagesKey = new AttributeKey("fetchMessages", Boolean.class);
    /** Text sent in the logon of an RTH session. Not listed in allKeys. */
    public static final AttributeKey RTH_TEXT = new AttributeKey("rthText", String.class);

    /**
     * Lists the keys to walk when all settings are handled together; adminPortKey, realmKey,
     * sessionIdKey, alternatePortsKey and RTH_TEXT are not in it.
     */
    public static final ArrayWrapper allKeys = new ArrayWrapper(new AttributeKey[]{
            providerKey,
            hostKey,
            altHostKey,
            portKey,
            altPortKey,
            portRangeFromKey,
            portRangeToKey,
            kcProviderKey,
            firmKey,
            usernameKey,
            passwordKey,
            rememberPassKey,
            connectAtStartupKey,
            useSslKey,
            useCompressionKey,
            demoKey,
            disableAccountsLoadingKey,
            connectThroughCtsKey,
            connectThroughContingenciesAdapterKey,
            multipleAccountsAccessKey,
            connectionPointKey,
            useDefaultServerSettingsKey,
            connectionTypeKey,
            hideErrorsKey,
            hideMessagesKey,
            accountNameKey,
            markedForConnectKey,
            fetchAccountsKey,
            fetchMessagesKey
    }
    );

    /**
     * Only these keys decide login identity in equals; host and port are added only when both
     * sides are QOR, and firm is skipped when the other side is QOR.
     */
    private static final AttributeKey[] comparedKeys = {
        providerKey,
        firmKey,
        usernameKey,
        demoKey,
        connectThroughCtsKey
    };

    /**
     * Holds OrderPair entries that findProperty and findPropertyValue search by key; setProperties
     * keeps the given vector itself, and copyFrom builds a new one.
     */
    private Vector properties;

    /**
     * Only copyFrom assigns this field, copying it through the ClientInfo copy constructor;
     * otherwise it stays null.
     */
    private ClientInfo extraOptions;

    /**
     * Every new instance starts with remember-password, default server settings and
     * multiple-account access set to the text "true", and with the order-entry entitlement encoded
     * as its connection type.
     */
    public AccountSettings() {

        setString(rememberPassKey, String.valueOf(Boolean.TRUE));
        setString(useDefaultServerSettingsKey, String.valueOf(Boolean.TRUE));
        setString(connectionTypeKey, OeDefaults.BuySellCodec.encodeEntitlement(EntitlementType.ORDER_ENTRY));
        setString(multipleAccountsAccessKey, String.valueOf(Boolean.TRUE));
    }

    public void setProperties(Vector v) {
        properties = v;
    }

    public Vector getProperties() {
        return properties;
    }

    /**
     * Passing null changes nothing. Otherwise all attributes of the source are put into this map,
     * and each OrderPair and the ClientInfo are rebuilt through their copy constructors, so later
     * edits to the source do not reach this copy. When the source has no properties or options,
     * they are cleared here as well.
     */
    public void copyFrom(AccountSettings that) {

        if (that != null) {

            super.putAll(that);

            if (that.properties != null) {

                Vector newProps = new Vector(that.properties.size());

                // Every element of the source vector must be an OrderPair; any other element makes
                // the cast fail during the loop.
                for (OrderPair oprop : (Vector<OrderPair>) that.properties) {
                    newProps.addElement(new OrderPair(oprop));
                }

                this.properties = newProps;

            } else {
                this.properties = null;
            }

            if (that.extraOptions != null) {
                this.extraOptions = new ClientInfo(that.extraOptions);
            } else {
                this.extraOptions = null;
            }
        }
    }

    /**
     * <p/>
     * Compares logins, not by object identity.
     * <p/>
     *
     * @param o
     */
    public boolean equals(Object o) {

        if (o instanceof AccountSettings) {

            AccountSettings that = (AccountSettings) o;

            // The other side's provider is decoded once, before the loop, because the firm check
            // below depends on it.
            FeedSource thatMode = OeDefaults.BuySellCodec.toFeedSource(that.getString(providerKey));

            // compare important fields only
            for (AttributeKey propId : comparedKeys) {

                if (propId == null) {
                    continue;
                }

                // ignore firm comparing for QOR connections 
                if ((propId == firmKey) && (thatMode == FeedSource.QOR)) {
                    continue;
                }

                // For each key the declared type picks the test: Integer keys by getInt, Boolean
                // keys by getBoolean, and any other key by text, where two nulls count as equal.
                // The first mismatch returns false; for example, equal usernames but demo true
                // against false gives false.
                if (propId.getType() == Integer.class) {

                    if (this.getInt(propId) != that.getInt(propId)) {
                        return false;
                    }
                } else if (propId.getType() == Boolean.class) {

                    if (this.getBoolean(propId) != that.getBoolean(propId)) {
                        return false;
                    }
                } else {

                    if (!SwingUtils2.equalsNullSafe(this.getString(propId), that.getString(propId))) {
                        return false;
                    }
                }
            }

            // extra check if both are QOR connections
            String srcProvider = this.getString(providerKey);
            FeedSource mode = OeDefaults.BuySellCodec.toFeedSource(srcProvider);
            FeedSource dstProvider = OeDefaults.BuySellCodec.toFeedSource(that.getString(providerKey));

            // When both sides decode to QOR, the same user on two different servers counts as two
            // logins, so host and port text must also match.
            if ((FeedSource.QOR == mode) && (mode == dstProvider)) {

                // compare addresses
                if (!SwingUtils2.equalsNullSafe(this.getString(hostKey), that.getString(hostKey))) {
                    return false;
                }

                if (!SwingUtils2.equalsNullSafe(this.getString(portKey), that.getString(portKey))) {
                    return false;
                }
            }

            return true;
        }

        return super.equals(o);
    }

    /**
     * Uses only the username; equals always compares the username, so equal settings get the same
     * hash. A null username hashes to 0.
     */
    public int hashCode() {

        String s = this.getString(usernameKey);
        int hc = (s != null) ? s.hashCode() : 0;

        return hc;
    }

    /**
     * Scans the properties in order and returns the first value of the first pair whose key equals
     * the given key, or null when none matches; properties must have been set and the key must not
     * be null.
     */
    public Money findProperty(String key) {

        for (OrderPair oprop : (Vector<OrderPair>) properties) {
            if (!key.equals(oprop.getKey())) {
                continue;
            }
            return oprop.getFirst();
        }

        return null;
    }

    /**
     * Same scan as findProperty, but returns the second value of the matching pair.
     */
    public Money findPropertyValue(String key) {

        for (OrderPair oprop : (Vector<OrderPair>) properties) {
            if (!key.equals(oprop.getKey())) {
                continue;
            }
            return oprop.getSecond();
        }

        return null;
    }

    /**
     * A PTS provider always shows the localized paper-trading label. Otherwise the result is the
     * username, then "@" and the firm when a firm is set, then for QOR only the server suffix; for
     * example, username trader1, firm F1 and host h1.x on port 9000 give trader1@F1(h1:9000).
     */
    public String toString() {

        FeedSource mode = OeDefaults.BuySellCodec.toFeedSource(getString(providerKey));
        if (mode == FeedSource.PTS) {
            return Messages.getMessage("Properties", "Paper Trading");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getString(usernameKey));

        String firmId = getString(firmKey);
        if (firmId != null) {
            sb.append('@').append(firmId);
        }

        if (FeedSource.QOR == mode) {
            String suffix = getHostPortSuffix();
            if ((suffix != null) && (suffix.length() > 0)) {
                sb.append(suffix);
            }
        }

        return sb.toString();
    }

    /**
     * Like toString, but starts with the stored provider text and a space, and always appends "@"
     * followed by the firm value.
     */
    public String getFullName() {
        FeedSource mode = OeDefaults.BuySellCodec.toFeedSource(getString(providerKey));
        if (mode == FeedSource.PTS) {
            return Messages.getMessage("Properties", "Paper Trading");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getString(providerKey));
        sb.append(' ');
        sb.append(getString(usernameKey));

        String firmId = getString(firmKey);
        sb.append('@').append(firmId);

        if (FeedSource.QOR == mode) {
            String suffix = getHostPortSuffix();
            if ((suffix != null) && (suffix.length() > 0)) {
                sb.append(suffix);
            }
        }

        return sb.toString();

    }

    /**
     * Reads the host and the port from the primary keys, or from the alternate keys when
     * ReconnectController says this account is not on the primary server. A host that contains a
     * letter and has a dot after its first character is cut at the first dot, so h1.x becomes h1,
     * while a dotted all-digit host is kept whole. The result is (host:port), (port), (host) or an
     * empty string. Any Throwable also gives an empty string, so building a label never throws
     * from here.
     */
    private String getHostPortSuffix() {

        try {

            String host = getString(hostKey);
            if (!ReconnectController.getInstance().isConnectedToPrimary(this)) {
                host = getString(altHostKey);
            }

            if ((host != null) && (host.length() > 0)) {
                char[] letters = host.toCharArray();
                boolean nonDigitWasFound = false;
                for (char c : letters) {
                    if (Character.isLetter(c)) {
                        nonDigitWasFound = true;
                        break;
                    }
                }
                if (nonDigitWasFound && host.indexOf('.') > 0) {
                    host = host.substring(0, host.indexOf('.'));
                }
            }

            StringBuilder sb = new StringBuilder();
            String port = getString(portKey);
            if (!ReconnectController.getInstance().isConnectedToPrimary(this)) {
                port = getString(altPortKey);
            }
            // A port of "0" is treated as no port at all, so only the host is shown.
            if ("0".equals(port)) {
                port = null;
            }
            if (port != null && port.length() > 0) {
                if (host != null && host.length() > 0) {
                    sb.append("(").append(host).append(":").append(port).append(")");
                } else {
                    sb.append("(").append(port).append(")");
                }
            } else if (host != null && host.length() > 0) {
                sb.append("(").append(host).append(")");
            }

            return ((sb != null) && (sb.length() > 0)) ? sb.toString() : "";

        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Null or blank text is always invalid. For the four port keys the text must also parse to a
     * positive int: a value that does not parse leaves n at 0, so "abc", "0" and "-1" are rejected
     * and "9000" is accepted. Any other non-blank text is valid.
     */
    public static boolean isValidSetting(AttributeKey key, String value) {

        if ((value == null) || (value.trim().length() == 0)) {
            return false;
        }

        if ((key == portKey) || (key == altPortKey)
                || (key == portRangeFromKey) || (key == portRangeToKey)) {

            int n = 0;

            try {
                n = Integer.parseInt(value);
            } catch (Throwable t) {
            }

            if (n <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The firm setting is offered only for two fixed product types, or when ProductConfig returns
     * at least one RAN firm id; every other key is always offered.
     */
    public static boolean isSettingAvailable(AttributeKey key) {

        if (key == firmKey) {
            return ((ProductConfig.getProductType() == 4)
                    || (ProductConfig.getProductType() == 35)
                    || (ProductConfig.getRanFirmIds().length > 0));
        }

        return true;
    }

    /**
     * Stores the entitlement type as encoded text; getConnectionType decodes it again.
     */
    public void setValue(AttributeKey propId, EntitlementType value) {
        setString(propId, OeDefaults.BuySellCodec.encodeEntitlement(value));
    }

    public EntitlementType getConnectionType() {
        return OeDefaults.BuySellCodec.toEntitlementType(getString(connectionTypeKey));
    }

    /**
     * Stores the feed source as encoded text; getMode and the label methods decode it again.
     */
    public void setValue(AttributeKey propId, FeedSource value) {
        setString(propId, OeDefaults.BuySellCodec.encodeFeedSource(value));
    }

    public FeedSource getMode() {
        return OeDefaults.BuySellCodec.toFeedSource(getString(providerKey));
    }

    /**
     * Removes the firm's package prefix from the stored username only when the name starts with it
     * and is longer than it; with prefix ab, abuser1 gives user1, while a name equal to ab is
     * returned unchanged.
     */
    public String getUserName() {

        String packagePrefix = ProductConfig.getPackagePrefix(getString(firmKey));
        String name = getString(usernameKey);

        if ((packagePrefix == null) || (name == null)) {
            return name;
        }

        return ((name.length() > packagePrefix.length()) && name.startsWith(packagePrefix))
                ? name.substring(packagePrefix.length()) : name;
    }

    /**
     * Strips the prefix the same way as getUserName, but takes it from the firm's advanced package
     * prefix.
     */
    public String getPassword() {

        String packagePrefix = ProductConfig.getAdvPackagePrefix(getString(firmKey));
        String pass = getString(passwordKey);

        if ((packagePrefix == null) || (pass == null)) {
            return pass;
        }

        return ((pass.length() > packagePrefix.length()) && pass.startsWith(packagePrefix))
                ? pass.substring(packagePrefix.length()) : pass;
    }

    /**
     * Looks up the access token in the shared ProviderRegistry under the provider name stored in
     * kcProviderKey.
     */
    public JwtToken getKcProvider() {

        String kcProviderName = getString(kcProviderKey);
        return ProviderRegistry.getInstance().getAccessToken(kcProviderName);
    }

    public ClientInfo getExtraOptions() {
        return extraOptions;
    }
}
