package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Represents an adapter.
 *
 */
public class AdapterType {

    /**
     * The two fixed adapters are not added to the registry, so findByName and getAll never return
     * them.
     */
    public static final AdapterType IXX;

    public static final AdapterType IBX;

    /** registered MDP entries */
    private static ObjectList registry = new ObjectList(3);

    static {

        // create fixed adapters
        IXX = new AdapterType("IXX", "DDF", "ddf_adapter", AdapterKind.ADAPTER, new AdapterOption[] {
                new AdapterOption("live", "Live", false), new AdapterOption("demo", "Demo", true) }, "live");

        IBX = new AdapterType("IBX", "IBX", "ibx_adapter", AdapterKind.ADAPTER, new AdapterOption[] {
                new AdapterOption("live", "Live", false), new AdapterOption("demo", "Demo", true) }, "live");

        // One MDP entry is registered per Network value, in enum order.
        Network[] arr = Network.values();
        for (Network i : arr) {

            // make a MDP entry
            ConnectionPoints config = i.getEndpoints();
            ObjectListView index = config.getPointList();
            Adapter connection = config.getSelected();
            AdapterOption[] fix = new AdapterOption[index.size()];
            for (int j = 0; j < index.size(); j++) {

                Adapter protocol = (Adapter)index.get(j);

                // The third argument, the demo flag, is true only for the currently selected
                // point.
                AdapterOption n =
                        new AdapterOption(protocol.getName(), protocol.getLabel(), protocol == connection);
                fix[j] = n;
            }

            // set default
            Adapter h = config.getLastPoint();
            // With no last point the default key is null, so the entry has no default option.
            String def = h == null ? null : h.getName();

            // add to registry
            AdapterType add =
                    new AdapterType(i.getName(), i.getVendor(), i.getLibraryName(), AdapterKind.MDP, fix, def);
            registry.add(add);
        }
    }

    /** short name */
    private String name;

    /** long name: IBX, DDF etc. */
    private String displayName;

    /** adapter library name: ibx_adapter, ddf_adapter etc. */
    private String adapterName;

    /** kind: MDP or ADAPTER */
    private AdapterKind kind;

    /** default option, can be also NULL */
    private AdapterOption defaultOption;

    /** list of possible entries */
    private ObjectList options;

    /**
     * Create a data server description object.
     * @param name persistable name
     * @param displayName short display name for user notifications
     * @param adapter shared library name
     * @param defaultValue key to default option; if NULL, there is no default
     */
    private AdapterType(String name, String displayName, String adapter, AdapterKind kind, AdapterOption[] options,
            String defaultValue) {

        // The options array must be non-null; its length sizes the list.
        this.name = name;
        this.displayName = displayName;
        this.adapterName = adapter;
        this.kind = kind;

        // create option list
        this.options = new ObjectList(options.length);
        this.options.addAll(options);

        // find default option
        for (int i = 0; i < this.options.size(); i++) {
            AdapterOption option = (AdapterOption)this.options.get(i);
            // The default is found by name. With duplicate names the last match wins, and a null
            // key matches none.
            if (option.getName().equals(defaultValue)) {
                this.defaultOption = option;
            }
        }

    }

    /**
     * Getter for adapter name.
     * @return persistable adapter name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns MDP vs Adapter affiliation
     * @return AdapterKind.MDP if the entry is MDP, AdapterKind.ADAPTER otherwise
     */
    public AdapterKind getKind() {
        return kind;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Getter for options associated to this adapter.
     * @return view of the options.
     */
    public ObjectListView getOptions() {
        return options.getView();
    }

    /**
     * Retrieve the option under this name.
     * @param name name of the option
     * @return option or NULL if no option with this name
     */
    public AdapterOption getOption(String name) {

        // The first option with a matching name is returned. A null name never matches.
        for (int i = 0; i < options.size(); i++) {
            AdapterOption entry = (AdapterOption)options.get(i);
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Getter for default value.
     * @return default value, or NULL if no default
     */
    public AdapterOption getDefaultOption() {
        return defaultOption;
    }

    /**
     * Find data server information by a given name.
     * @param name
     * @return instance or NULL if not found
     */
    public static AdapterType findByName(String name) {
        if (name == null) {
            return null;
        }

        // Linear search. Null entries and null names are skipped, and the first match wins.
        for (int i = 0; i < registry.size(); i++) {
            AdapterType info = (AdapterType)registry.get(i);
            if (info != null && info.name != null && info.name.equals(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Getter for all registered data server information.
     * @return copy of the registry
     */
    public static ObjectList getAll() {
        return (ObjectList)registry.clone();
    }
}
