package CVS.chart.arrow;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.tools.ToolCategory;
import CVS.charts.tools.ToolDescriptor;

import java.util.HashMap;

/**
 * Manages the state of chart tools.
 * Maintains a list of tools per category, tracks selection state, and notifies listeners of changes.
 * Organizes tools by category and provides access to the currently selected category's tools.
 */
public class ChartToolsListModel extends LifecycleObject
{
    /**
     * Maps a category id to its list of ChartToolItem.
     */
    private HashMap itemsByCategory;
    private ObjectList currentItems;
    private ObjectList allItems;
    private String selectedTool;

    private ToolCategory currentChart;

    private ChartToolsManager toolCatalog;
    private ObjectList<ChartToolListener> listeners;


    /**
     * Creates a new ChartToolsListModel and initializes tools from the catalog.
     */
    public ChartToolsListModel()
    {
        toolCatalog = ChartToolsManager.getInstance();
        initialize();
    }

    /**
     * Initializes the tool model by loading all categories and tools from the catalog.
     * Creates ChartToolItem wrappers for all tools and organizes them by category.
     */
    private void initialize()
    {
        ChartToolsManager items = this.toolCatalog;
        ObjectList categories = items.getCategories();

        // Capacity comes from the catalog's tool count. Every category item is also added here, so
        // each ChartToolItem is shared between its category list and this list, and a selection
        // flag set through one is seen through the other.
        allItems = new ObjectList(items.getToolCount());
        itemsByCategory = new HashMap(categories.size());

        try {
            String header;
            ObjectList list;
            ObjectListView tools;
            ChartToolItem currItem;

            for(ToolCategory curr: (Iterable<ToolCategory>) categories) {
                 header = curr.getId();
                 tools = curr.getTools();
                 list = new ObjectList(tools.size());

                 for(ToolDescriptor entry: (Iterable<ToolDescriptor>) tools) {
                    currItem =  new ChartToolItem(entry);

                    list.add(currItem);
                    allItems.add(currItem);
                 }

                 itemsByCategory.put(header, list);
            }

            // Favorites get their own item instances, which are not in allItems; refreshFavorites
            // replaces them with the shared instances from allItems.
            ToolCategory favorites = items.getFavorites();
            list = new ObjectList(favorites.getToolCount());
            for(ToolDescriptor entry: (Iterable<ToolDescriptor>) favorites.getTools()) {
                list.add(new ChartToolItem(entry));
            }
            itemsByCategory.put(favorites.getId(), list);
        }
        catch(Throwable thr) {
            // After a failure the maps hold whatever was built before it.
            ErrorReporter.report(thr, getClass(), "" +
                    "Chart tools list model - initialize model");
        }

        // Created outside the try, so the listener list exists even when loading failed.
        listeners = new ObjectList(1);
    }

    /**
     * Releases all resources held by this model.
     * Clears all tool lists, listeners, and references.
     */
    @Override
    public void release()
    {
        if(isReleased2())
            return;

        listeners.release();
        itemsByCategory.values().forEach(item -> ((ObjectList) item).release());
        itemsByCategory.clear();
        allItems.release();

        currentItems = null;
        currentChart = null;
        toolCatalog = null;

        super.release();
    }

    /**
     * Clears the current category and tool list selection.
     */
    public void clearCurrent()
    {
        // Leaves the selected tool untouched.
        currentItems = null;
        currentChart = null;
    }

    /**
     * Selects a category and displays its tools.
     * Loads the tools for the specified category from the pre-populated tool lists.
     *
     * @param id category id to select; null is ignored
     */
    public void selectCategory(String id)
    {
        if(id == null)
            return;

        ChartToolsManager catalog = this.toolCatalog;
        if(catalog == null)
            return;

        currentChart = catalog.getCategory(id);
        // An id with no list leaves currentItems null, so hasCurrentItems reports false.
        currentItems = (ObjectList) itemsByCategory.get(id);
    }

    /**
     * Selects or deselects a chart tool.
     * Manages selection state, ensures only one tool is selected at a time, and notifies listeners of the state change.
     *
     * @param id chart tool id to select or, when already selected, to deselect; null is ignored
     */
    public void selectChartTool(String id)
    {
        if(id == null)
            return;

        // Selecting the current tool again deselects it. Otherwise the previous tool is deselected
        // and notified first, and then the new one.
        String selectedTool = this.selectedTool;
        boolean selected = true;
        try {
            if(selectedTool != null) {
                if(selectedTool.equals(id)) {
                    selected = false;
                }
                else {
                    ChartToolItem ass = findItem(selectedTool);
                    if(ass != null)
                        ass.setSelected(false);

                    notifyListeners(selectedTool, false);
                }
            }
        }
        catch(Throwable thr) {
             ErrorReporter.report(thr, getClass(), "" +
                    "Chart tools list model - set selected chart tool");
        }

        this.selectedTool = selected ? id : null;

        // Runs outside the try, so the new state is notified even if deselecting the previous tool
        // failed.
        notifyListeners(id, selected);

        if(id != null) {
            ChartToolItem ass = findItem(id);
            if(ass != null)
                ass.setSelected(selected);
        }
    }

    /**
     * Finds a tool item by its identifier.
     * Searches through all tool items.
     *
     * @param id tool id to search for
     * @return matching tool item, or null if not found
     */
    private ChartToolItem findItem(String id)
    {
        if(id == null)
            return null;

        ObjectList items = this.allItems;
        if(items == null)
            return null;

        ChartToolItem item = null;
        for(ChartToolItem curr: (Iterable<ChartToolItem>) items) {
            // The first item with an equal id is returned.
            if(curr.getId().equals(id)) {
                item = curr;
                break;
            }
        }
        return item;
    }

    /**
     * Returns all tool items across all categories.
     *
     * @return all tool items view
     */
    public ObjectListView getItems()
    {
        return allItems.getView();
    }

    /**
     * Returns the tool items for the currently selected category.
     *
     * @return current tool item view or null
     */
    public ObjectListView getCurrentItems()
    {
        return hasCurrentItems() ? currentItems.getView() : null;
    }

    /**
     * Returns the number of tools in the current category.
     *
     * @return current tool count
     */
    public int getCurrentItemCount()
    {
        return hasCurrentItems() ? currentItems.size() : 0;
    }

    /**
     * Checks whether a tool list for a category is currently set.
     *
     * @return true when current tools are available
     */
    public boolean hasCurrentItems()
    {
        return currentItems != null;
    }

    /**
     * Returns the currently selected category descriptor.
     *
     * @return current category descriptor or null
     */
    public ToolCategory getCurrentChart() {
        return currentChart;
    }

    /**
     * Adds a listener for chart tool selection changes.
     * Listeners will be notified when tools are selected or deselected.
     *
     * @param listener listener to register
     */
    public void addListener(ChartToolListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes a registered chart tool listener.
     *
     * @param listener listener to remove
     */
    public void removeListener(ChartToolListener listener)
    {
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies all registered listeners of a tool selection change.
     * Iterates through the listener lists and calls onChartToolSelected on each one.
     *
     * @param id tool id that changed
     * @param selected true when the tool was selected
     */
    private void notifyListeners(String id, boolean selected)
    {
        listeners.forEach(item -> item.onChartToolSelected(id, selected));
    }

    /**
     * Clears the currently selected tool.
     * Deselects the current item without notifying listeners.
     */
    public void clearSelectedTool()
    {
        ChartToolItem item = findItem(selectedTool);

        if(item != null) {
            item.setSelected(false);
        }

        selectedTool = null;
     }

    /**
     * Toggles favorite state for a tool identifier.
     *
     * @param toolId tool id
     */
    public void toggleFavorite(String toolId)
    {
        ChartToolsManager catalog = this.toolCatalog;
        if(catalog == null)
            return;

        // Only the catalog is changed; refreshFavorites rebuilds the favorites list.
        if(catalog.isFavorite(toolId))
            catalog.removeFavorite(toolId);
        else
            catalog.addFavorite(toolId);
    }

    /**
     * Refreshes the favorites tool list.
     * Syncs the favorites model with the current state of the favorites manager.
     */
    public void refreshFavorites()
    {
        ChartToolsManager catalog = this.toolCatalog;
        if(catalog == null)
            return;

        // This key must equal the favorites category id used as the key in initialize.
        ObjectList favorites = (ObjectList) itemsByCategory.get("id_favorites");
        favorites.clear();

        for(ToolDescriptor curr: (Iterable<ToolDescriptor>) catalog.getFavoriteTools()) {
            favorites.add(findItem(curr.getId()));
        }
    }
}
