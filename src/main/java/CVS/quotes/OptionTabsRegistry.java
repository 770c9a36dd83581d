package CVS.quotes;

import CVS.collections.ObjectList;

/**
 * The table managers of the option tabs open in the options module: each one adds itself when it
 * is built and removes itself when it is disposed (ui.options AddToRegistryTask and
 * RemoveFromRegistryTask).
 */
public class OptionTabsRegistry {

    private final ObjectList tabs = new ObjectList();

    public ObjectList getTabs() {
        return tabs;
    }
}
