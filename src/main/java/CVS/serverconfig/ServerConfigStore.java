/*
 * Keeps named server entries in file order plus the id of the active one, read from an XML config
 * file, or from a single default file when the config file is absent or yields no entries. save
 * writes every entry back under the config root with an active attribute, records the active id in
 * a side file named config_server_local.xml next to the config file, and writes the active entry
 * alone into the default file. On load the side file's id replaces the config's active attribute
 * when it names a loaded entry. Accessors load lazily, and setActiveId changes only memory until
 * save runs.
 */
package CVS.serverconfig;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Vector;

public class ServerConfigStore extends LifecycleObject {
    private String configFile;
    private String defaultFile;
    private String activeId;
    /**
     * Maps each entry id to its ServerEntry; insertion order makes the first loaded entry the
     * fallback active one and makes save write entries back in the order they were read.
     */
    private LinkedHashMap datacenters;

    /**
     * Used only by copyObject; the paths and active id are filled in by copyFrom.
     */
    private ServerConfigStore() {
        datacenters = new LinkedHashMap();
    }

    public ServerConfigStore(String defaultFile) {
        this.defaultFile = defaultFile;
        this.datacenters = new LinkedHashMap();
    }

    @Override
    protected void release() {
        // Repeated release calls do nothing after the first.
        if (this.isReleased2()) return;
        super.release();
        activeId = null;
        datacenters.clear();
    }

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }

    /**
     * The map is not cleared first, so a second load overwrites entries with the same ids and
     * keeps the others.
     */
    public void load() {
        // file exists on disk? load saved settings
        if (fileExists(configFile)) {
            loadDatacenters();
            // A config file with no usable entries, such as a root with no children or a failed
            // read, falls back to the default file.
            if (datacenters.size() == 0) {
                loadDefault();
            } else {
                syncActiveFromLocal();
            }
        } else {
            // file doesn't exist? there's no saved settings
            loadDefault();
        }
    }

    /**
     * Lets the side file override the active id. When the side file is missing, it is first
     * written from the current activeId, so the read that follows matches and nothing changes.
     * Example: the config says active="b", the side file says "a", and "a" was loaded, so activeId
     * becomes "a" and save() rewrites the files. An id that is not in the map is ignored.
     */
    private void syncActiveFromLocal() {
        try {
            if (!localConfigExists()) {
                saveLocalActive();
            }
            String localActiveId = readLocalActiveId();
            if (localActiveId == null || localActiveId.isEmpty()) return;
            if (localActiveId.equals(activeId)) return;
            if (!datacenters.containsKey(localActiveId)) return;
            activeId = localActiveId;
            save();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    private void loadDefault() {
        // load default settings
        try {
            // The default entry has the id "default", which isMultiDatacenter treats as
            // single-server mode.
            activeId = "default";
            ServerEntry rec = new ServerEntry("default");
            // With no default file, the entry keeps ServerEntry's built-in defaults.
            if (fileExists(defaultFile)) {
                XmlNode root = new XmlFile(defaultFile).load();
                rec.load(root);
            }
            datacenters.put("default", rec);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    private void loadDatacenters() {
        try {
            if (fileExists(configFile)) {
                XmlNode root = new XmlFile(configFile).load();
                // Read before the children so that a missing or unknown id can be replaced below.
                activeId = root.getAttribute("active");
                Vector children = root.getChildren();
                for (Object o : children) {
                    XmlNode child = (XmlNode) o;
                    // Children that share an id collapse into one map entry: the later one's
                    // settings win, at the first one's position.
                    String id = child.getAttribute("id");
                    ServerEntry rec = new ServerEntry(id);
                    rec.load(child);
                    datacenters.put(id, rec);
                }
                // Example: active="x" while only "a" and "b" were loaded, so activeId becomes "a",
                // the first in file order.
                if (activeId == null || !datacenters.containsKey(activeId)) {
                    activeId = (String) datacenters.keySet().iterator().next();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * save never creates the config file; when it is absent, only the default file is written.
     */
    public void save() {
        // write the datacenter list only when the config file exists
        if (fileExists(configFile)) {
            XmlNode root = new XmlNode("server");
            root.setAttribute("active", activeId);
            for (Object o : datacenters.keySet()) {
                String id = (String) o;
                root.addChild(((ServerEntry) datacenters.get(id)).toNode(NodeType.DATACENTER));
            }
            new XmlFile(configFile).save(root);
            // Keeps the side file in step so the next load does not override the id just saved.
            saveLocalActive();
        }

        // always write the active entry to the default file
        XmlNode entryNode = getActiveEntry().toNode(NodeType.ACTIVE_SERVER);
        new XmlFile(defaultFile).save(entryNode);
    }

    /**
     * The side file sits in the config file's directory; saveLocalActive and readLocalActiveId
     * build the same path.
     */
    private boolean localConfigExists() {
        Path localFile = Paths.get(
            Paths.get(configFile).getParent().toAbsolutePath() + File.separator + "config_server_local.xml");
        return Files.exists(localFile);
    }

    private void saveLocalActive() {
        try {
            // Without an active id nothing is written, so an existing side file keeps its old
            // value.
            if (activeId == null || activeId.isEmpty()) return;
            XmlNode localRoot = new XmlNode("datacenter");
            localRoot.setAttribute("activeId", activeId);
            String localPath = Paths.get(configFile).getParent().toAbsolutePath() + File.separator + "config_server_local.xml";
            new XmlFile(localPath).save(localRoot);
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    private String readLocalActiveId() {
        String localPath = Paths.get(configFile).getParent().toAbsolutePath() + File.separator + "config_server_local.xml";
        XmlFile xmlFile = new XmlFile(localPath);
        // Null means no override, and syncActiveFromLocal then keeps the current active id.
        if (!xmlFile.exists()) return null;
        XmlNode root = xmlFile.load();
        if (root == null) return null;
        return root.getAttribute("activeId");
    }

    /**
     * A null path counts as missing, so a store with no config file set works from the default
     * file alone.
     */
    private boolean fileExists(String f) {
        try {
            if (f == null) return false;
            return Files.exists(Paths.get(f));
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Check if file exists" + f);
        }
        return false;
    }

    /**
     * Any exception raised while checking is reported and gives false.
     */
    public boolean isMultiDatacenter() {
        try {
            return this.configFile != null
                    && fileExists(configFile)
                    && datacenters.size() > 1
                    && !activeId.equals("default");
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return false;
    }

    public ServerEntry getActiveEntry() {
        if (this.isReleased2()) return null;
        // The first access triggers load() when no active id is set yet.
        if (activeId == null) load();
        return (ServerEntry) datacenters.get(activeId);
    }

    public String getActiveId() {
        if (this.isReleased2()) return null;
        if (activeId == null) load();
        return activeId;
    }

    public void setActiveId(String id) {
        if (this.isReleased2()) return;
        if (activeId == null) load();
        // Unknown ids and the current id are ignored; the change stays in memory until save()
        // writes both files.
        if (!hasDatacenter(id) || activeId.equals(id)) return;
        activeId = id;
    }

    public ObjectList getDatacenterIds() {
        try {
            if (activeId == null) load();
            ObjectList list = new ObjectList(datacenters.size());
            for (Object key : datacenters.keySet()) {
                list.add(key);
            }
            return list;
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
        return new ObjectList(0);
    }

    public boolean hasDatacenter(String id) {
        try {
            // Loads when the map is empty rather than when the active id is null, so
            // getDatacenterName and getDatacenterTooltip also trigger the first load.
            if (datacenters.size() == 0) load();
            return datacenters.containsKey(id);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
        return false;
    }

    public String getDatacenterName(String id) {
        if (!hasDatacenter(id)) return null;
        ServerEntry entry = (ServerEntry) datacenters.get(id);
        return entry.getDatacenterName();
    }

    public String getDatacenterTooltip(String id) {
        if (!hasDatacenter(id)) return null;
        ServerEntry entry = (ServerEntry) datacenters.get(id);
        return entry.getTooltip();
    }

    protected ServerConfigStore copyObject() {
        ServerConfigStore copy = new ServerConfigStore();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Each ServerEntry is copied with copyObject, so editing an entry through the copy leaves this
     * store's entries unchanged.
     */
    private void copyFrom(ServerConfigStore store) {
        try {
            this.configFile = store.configFile;
            this.defaultFile = store.defaultFile;
            this.activeId = store.activeId;
            this.datacenters.clear();
            for (Object o : store.datacenters.keySet()) {
                String id = (String) o;
                ServerEntry entry = (ServerEntry) store.datacenters.get(id);
                ServerEntry copy = entry.copyObject();
                this.datacenters.put(id, copy);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    @Override
    protected Object clone() {
        return copyObject();
    }
}
