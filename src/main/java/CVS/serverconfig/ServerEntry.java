/*
 * Holds one server's connection settings: two host/port pairs with optional labels, which host to
 * try first, stream compression, reconnect timing, an activity-timeout switch and version bytes,
 * plus the id, datacenter name and tooltip that identify it. A new entry starts from built-in
 * defaults. load then overwrites whatever a node supplies, choosing a reader by the node's version
 * attribute, and toNode writes the persisted fields back in the current layout. Each attribute
 * group is read inside its own try, so one missing or malformed group does not stop the groups
 * after it. The three tracked version bytes live only in memory.
 */
package CVS.serverconfig;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class ServerEntry {
    private ConnectTarget firstConnectTo;
    private boolean activityTimeoutEnabled;
    private int retryCycles;
    private long retryWait;
    private long retryCycleWait;
    private boolean compressed;

    private String primaryLabel;
    private String primaryHost;
    private int primaryPort;

    private String alternateLabel;
    private String alternateHost;
    private int alternatePort;

    /**
     * lastVersion, serverVersion and minVersion start at 0, are not written by toNode, and are
     * updated together by setLastVersion.
     */
    private byte lastVersion;
    private byte serverVersion;
    private byte minVersion;
    /**
     * Layout version that toNode writes; 2 selects loadCurrent when the node is read back.
     */
    private byte formatVersion;

    /**
     * Key under which ServerConfigStore holds this entry; loadCurrent replaces it with the node's
     * id attribute.
     */
    private String serverId;
    private String datacenterName;
    private String tooltip;

    /**
     * Used only by copyObject, whose copyFrom then overwrites every field.
     */
    private ServerEntry() {
        applyDefaults();
    }

    public ServerEntry(String serverId) {
        this.serverId = serverId;
        applyDefaults();
    }

    public String getDatacenterName() {
        return this.datacenterName;
    }

    public String getTooltip() {
        return this.tooltip;
    }

    /**
     * Fallback values kept when a node lacks an attribute or a group fails to parse; the labels,
     * datacenter name and tooltip have no default and stay null.
     */
    private void applyDefaults() {
        activityTimeoutEnabled = true;
        retryCycles = 10;
        retryWait = 100L;
        retryCycleWait = 5000L;
        compressed = true;
        primaryHost = "localhost";
        primaryPort = 8966;
        alternateHost = "localhost";
        alternatePort = 8966;
        firstConnectTo = ConnectTarget.PRIMARY;
        lastVersion = 0;
        serverVersion = 0;
        minVersion = 0;
        formatVersion = 2;
    }

    /**
     * A missing or non-numeric version, or one outside byte range such as "300", is read as 2.
     * Example: "0" takes the legacy ip/port names, "1" reads the host fields without id, name or
     * tooltip, and "2" or any other byte such as "5" uses loadCurrent.
     */
    public void load(XmlNode root) {
        byte ver;
        try {
            ver = Byte.parseByte(root.getAttribute("version"));
        } catch (Exception e) {
            ver = 2;
        }
        switch (ver) {
            case 0:
                loadLegacy(root);
                break;
            case 1:
                loadHosts(root);
                break;
            case 2:
                loadCurrent(root);
                break;
            default:
                loadCurrent(root);
                break;
        }
    }

    /**
     * Reads the oldest layout, which used the names ip, port, backupIp and backupPort. Inside a
     * group, fields are assigned in order, so if ip is present but port is missing, the host
     * changes while the port keeps its earlier value.
     */
    private void loadLegacy(XmlNode root) {
        try {
            String val = root.getAttribute("streamType");
            // The comparison is case-sensitive: any value other than exactly "compressed",
            // including "Compressed", turns compression off.
            compressed = val.equals("compressed");
        } catch (Throwable e) {
        }
        try {
            primaryHost = root.getAttribute("ip").trim();
            primaryPort = Integer.parseInt(root.getAttribute("port").trim());
        } catch (Throwable e) {
        }
        try {
            alternateHost = root.getAttribute("backupIp").trim();
            alternatePort = Integer.parseInt(root.getAttribute("backupPort").trim());
        } catch (Throwable e) {
        }
        try {
            // retryCycles is set before the waits are parsed, so a malformed waitAfterEachRetry
            // leaves a new cycle count with the old waits. Boolean.valueOf gives true only for
            // "true" in any letter case.
            XmlNode node = root.getChild("reconnect");
            retryCycles = Integer.parseInt(node.getAttribute("retryCyclesNr"));
            retryWait = Long.parseLong(node.getAttribute("waitAfterEachRetry"));
            retryCycleWait = Long.parseLong(node.getAttribute("waitAfterEachRetryCycle"));
            String val = node.getAttribute("enableActivityTimeout");
            if (val != null) activityTimeoutEnabled = Boolean.valueOf(val);
        } catch (Throwable e) {
        }
    }

    /**
     * Adds the identity fields to loadHosts; the node's id replaces the one given to the
     * constructor.
     */
    private void loadCurrent(XmlNode root) {
        serverId = root.getAttribute("id");
        datacenterName = root.getAttribute("datacenterName");
        tooltip = root.getAttribute("tooltip");
        loadHosts(root);
    }

    /**
     * Reads the version 1 layout and the host part of version 2.
     */
    private void loadHosts(XmlNode root) {
        try {
            String val = root.getAttribute("streamType");
            compressed = val.equals("compressed");
        } catch (Throwable e) {
        }
        try {
            primaryHost = root.getAttribute("primaryHost").trim();
            primaryPort = Integer.parseInt(root.getAttribute("primaryPort").trim());
            primaryLabel = root.getAttribute("primaryLabel");
            // Labels are optional and are trimmed only when present.
            if (primaryLabel != null) primaryLabel = primaryLabel.trim();
        } catch (Throwable e) {
        }
        try {
            alternateHost = root.getAttribute("alternateHost").trim();
            alternatePort = Integer.parseInt(root.getAttribute("alternatePort").trim());
            alternateLabel = root.getAttribute("alternateLabel");
            if (alternateLabel != null) alternateLabel = alternateLabel.trim();
        } catch (Throwable e) {
        }
        try {
            // Matched ignoring case; an unrecognized value leaves firstConnectTo unchanged.
            String val = root.getAttribute("firstConnectToHost");
            if (val != null) {
                if (val.equalsIgnoreCase("random")) firstConnectTo = ConnectTarget.RANDOM;
                else if (val.equalsIgnoreCase("primary")) firstConnectTo = ConnectTarget.PRIMARY;
                else if (val.equalsIgnoreCase("alternate")) firstConnectTo = ConnectTarget.ALTERNATE;
            }
        } catch (Throwable e) {
        }
        try {
            XmlNode node = root.getChild("reconnect");
            retryCycles = Integer.parseInt(node.getAttribute("retryCyclesNr"));
            retryWait = Long.parseLong(node.getAttribute("waitAfterEachRetry"));
            retryCycleWait = Long.parseLong(node.getAttribute("waitAfterEachRetryCycle"));
            String val = node.getAttribute("enableActivityTimeout");
            if (val != null) activityTimeoutEnabled = Boolean.valueOf(val);
        } catch (Throwable e) {
        }
    }

    /**
     * ServerConfigStore writes DATACENTER nodes as children of the config root and an
     * ACTIVE_SERVER node as the whole default file. If building fails, the error is reported and
     * null is returned.
     */
    public XmlNode toNode(NodeType type) {
        try {
            XmlNode root = null;
            if (type == NodeType.DATACENTER) root = new XmlNode("datacenter");
            else root = new XmlNode("server");
            root.setAttribute("id", serverId);
            if (datacenterName != null && datacenterName.length() > 0) root.setAttribute("datacenterName", datacenterName);
            if (tooltip != null && tooltip.length() > 0) root.setAttribute("tooltip", tooltip);
            // Written from formatVersion so that load takes loadCurrent when this node is read
            // back.
            root.setAttribute("version", String.valueOf(formatVersion));

            root.setAttribute("primaryHost", primaryHost);
            root.setAttribute("primaryPort", String.valueOf(primaryPort));
            // A label is written whenever it is non-null, even when it is empty.
            if (primaryLabel != null) root.setAttribute("primaryLabel", String.valueOf(primaryLabel));
            root.setAttribute("alternateHost", alternateHost);
            root.setAttribute("alternatePort", String.valueOf(alternatePort));
            if (alternateLabel != null) root.setAttribute("alternateLabel", String.valueOf(alternateLabel));

            // Both PRIMARY and a null target write "primary", which loadHosts reads back as
            // PRIMARY.
            if (firstConnectTo == ConnectTarget.RANDOM) root.setAttribute("firstConnectToHost", "random");
            else if (firstConnectTo == ConnectTarget.ALTERNATE) root.setAttribute("firstConnectToHost", "alternate");
            else root.setAttribute("firstConnectToHost", "primary");

            if (compressed) root.setAttribute("streamType", "compressed");
            else root.setAttribute("streamType", "uncompressed");

            // Reconnect timing goes into a child element of the same shape that loadHosts and
            // loadLegacy read.
            XmlNode node = new XmlNode("reconnect");
            node.setAttribute("retryCyclesNr", String.valueOf(retryCycles));
            node.setAttribute("waitAfterEachRetry", String.valueOf(retryWait));
            node.setAttribute("waitAfterEachRetryCycle", String.valueOf(retryCycleWait));
            node.setAttribute("enableActivityTimeout", String.valueOf(activityTimeoutEnabled));
            root.addChild(node);

            return root;
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Saving to xml node");
        }
        return null;
    }

    public ConnectTarget getFirstConnectTo() {
        return firstConnectTo;
    }

    public void setFirstConnectTo(ConnectTarget firstConnectTo) {
        this.firstConnectTo = firstConnectTo;
    }

    public boolean isActivityTimeoutEnabled() {
        return activityTimeoutEnabled;
    }

    public void setActivityTimeoutEnabled(boolean activityTimeoutEnabled) {
        this.activityTimeoutEnabled = activityTimeoutEnabled;
    }

    public int getRetryCycles() {
        return retryCycles;
    }

    public void setRetryCycles(int retryCycles) {
        this.retryCycles = retryCycles;
    }

    public long getRetryWait() {
        return retryWait;
    }

    public void setRetryWait(long retryWait) {
        this.retryWait = retryWait;
    }

    public long getRetryCycleWait() {
        return retryCycleWait;
    }

    public void setRetryCycleWait(long retryCycleWait) {
        this.retryCycleWait = retryCycleWait;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getPrimaryHost() {
        return primaryHost;
    }

    public void setPrimaryHost(String primaryHost) {
        this.primaryHost = primaryHost;
    }

    public int getPrimaryPort() {
        return primaryPort;
    }

    public void setPrimaryPort(int primaryPort) {
        this.primaryPort = primaryPort;
    }

    public String getAlternateHost() {
        return alternateHost;
    }

    public void setAlternateHost(String alternateHost) {
        this.alternateHost = alternateHost;
    }

    public int getAlternatePort() {
        return alternatePort;
    }

    public void setAlternatePort(int alternatePort) {
        this.alternatePort = alternatePort;
    }

    public byte getLastVersion() {
        return lastVersion;
    }

    /**
     * Example from zeroed versions: setLastVersion(5) gives last 5, server 5 and min 5; a later
     * setLastVersion(7) moves last and server to 7 while min stays 5; setLastVersion(0) then sets
     * last to 0 and leaves server at 7.
     */
    public void setLastVersion(byte lastVersion) {
        this.lastVersion = lastVersion;
        // a non-zero version becomes the server version; the first one set also becomes the minimum
        if (lastVersion != 0) this.serverVersion = lastVersion;
        if (this.minVersion == 0) this.minVersion = lastVersion;
    }

    public byte getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(byte serverVersion) {
        this.serverVersion = serverVersion;
    }

    public byte getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(byte minVersion) {
        this.minVersion = minVersion;
    }

    public byte getFormatVersion() {
        return formatVersion;
    }

    /**
     * setLastVersion(0) clears neither serverVersion nor a non-zero minVersion, so the two
     * explicit setters after it are what zero them.
     */
    public void resetVersions() {
        setLastVersion((byte) 0);
        setMinVersion((byte) 0);
        setServerVersion((byte) 0);
    }

    protected ServerEntry copyObject() {
        ServerEntry entry = new ServerEntry();
        entry.copyFrom(this);
        return entry;
    }

    /**
     * Copies every field one by one, including the id and layout version; a field not listed here
     * keeps its built-in default in copies made by copyObject.
     */
    public void copyFrom(ServerEntry settings) {
        try {
            this.serverId = settings.serverId;
            this.datacenterName = settings.datacenterName;
            this.tooltip = settings.tooltip;
            this.formatVersion = settings.formatVersion;

            this.compressed = settings.compressed;
            this.firstConnectTo = settings.firstConnectTo;
            this.activityTimeoutEnabled = settings.activityTimeoutEnabled;

            this.primaryHost = settings.primaryHost;
            this.primaryLabel = settings.primaryLabel;
            this.primaryPort = settings.primaryPort;
            this.alternateHost = settings.alternateHost;
            this.alternateLabel = settings.alternateLabel;
            this.alternatePort = settings.alternatePort;

            this.lastVersion = settings.lastVersion;
            this.minVersion = settings.minVersion;
            this.serverVersion = settings.serverVersion;

            this.retryCycles = settings.retryCycles;
            this.retryWait = settings.retryWait;
            this.retryCycleWait = settings.retryCycleWait;
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Updating from settings");
        }
    }

    /**
     * The class does not implement Cloneable; the copy comes from copyObject rather than
     * Object.clone.
     */
    @Override
    protected Object clone() {
        return copyObject();
    }
}
