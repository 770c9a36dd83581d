package CVS.news.tabs;

import CVS.collections.ObjectListView;

/**
 * This class holds configuration properties for a tab.
 */
public class TabConfiguration {

    private String name;
    /**
     * The view is kept as passed in, not copied.
     */
    private ObjectListView categories;

    /**
     * Creates a new tab configuration.
     * @param name the tab name.
     * @param categories the list of categories.
     */
    public TabConfiguration(String name, ObjectListView categories) {
        this.name = name;
        this.categories = categories;
    }

    /**
     * Get the tab name.
     * @return the tab name.
     */
    public String getName() { return name; }

    /**
     * Get the list of categories.
     * @return the categories for the tab.
     */
    public ObjectListView getCategories() { return categories; }
}
