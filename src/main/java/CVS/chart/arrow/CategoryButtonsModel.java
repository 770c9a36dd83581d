package CVS.chart.arrow;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.tools.ToolCategory;

/**
 * Manages the state of tool category buttons.
 * Handles category selection, button generation, and listener notifications for the category button panel.
 */
public class CategoryButtonsModel extends LifecycleObject
{
    private ChartToolsManager categories;
    private ObjectList<CategoryListener> listeners;
    private ObjectList buttons;
    private String selectedCategory;

    /**
     * Creates a new CategoryButtonsModel.
     */
    public CategoryButtonsModel()
    {
        // Categories come from the shared manager instance.
        categories = ChartToolsManager.getInstance();
        listeners= new ObjectList(1);
        buttons = createButtons();
    }

    /**
     * Releases all resources held by this model.
     */
    @Override
    public void release()
    {
        if(isReleased2())
            return;

        super.release();

        categories = null;
        listeners.release();
        buttons.release();
        selectedCategory = null;
    }

    /**
     * Creates button models from all available tool categories.
     *
     * @return list of created tool button models
     */
    private ObjectList createButtons()
    {
        ChartToolsManager items = this.categories;
        ObjectList categoryList =  items.getCategories();

        // Sized for the categories; appending favorites grows the list by one.
        ObjectList list = new ObjectList(categoryList.size());
        for(ToolCategory item: (Iterable<ToolCategory>) categoryList) {
            list.add(new ToolButtonModel(item));
        }

         // Favorites are always appended last, after every regular category.
         list.add(new ToolButtonModel(items.getFavorites()));
        return list;
    }

    /**
     * Selects or deselects a category.
     * Manages selection state and notifies all registered listeners.
     *
     * @param id category id to select, or null to deselect
     */
    public void selectCategory(String id)
    {
        // Selecting the current id again deselects it. For example, with "a" selected, selecting
        // "b" notifies ("a", false) and then ("b", true); selecting "b" again notifies ("b",
        // false) and clears the selection.
        String selectedCategory = this.selectedCategory;
        boolean selected = true;
        try {
            if(selectedCategory != null) {
                if(selectedCategory.equals(id)) {
                    selected = false;
                }
                else {
                    ToolButtonModel ass = findButton(selectedCategory);
                    ass.setSelected(false);

                    notifyListeners(selectedCategory, false);
                }
            }

            // With a null id the previous category is deselected, and listeners then receive
            // (null, true).
            this.selectedCategory = selected ? id : null;
            notifyListeners(id, selected);
        }
        catch(Throwable thr) {
             ErrorReporter.report(thr, getClass(), "" +
                    "Category buttons model - set selected category");
        }

        if(id != null) {
            ToolButtonModel ass = findButton(id);
            if(ass != null)
                ass.setSelected(selected);
        }
    }

    /**
     * Returns the currently selected category id.
     *
     * @return selected category id or null
     */
    public String getSelectedCategory()
    {
        return selectedCategory;
    }

    /**
     * Finds a button model by category id.
     * Searches through all buttons to find the one matching the provided id.
     *
     * @param id category id to search for
     * @return matching button model, or null if not found
     */
    private ToolButtonModel findButton(String id)
    {
        ToolButtonModel item = null;
        for(ToolButtonModel curr: (Iterable<ToolButtonModel>) buttons) {
            // The first button with an equal id is returned; a null id matches none.
            if(curr.getId().equals(id)) {
                item = curr;
                break;
            }
        }
        return item;
    }


    /**
     * Returns all button models.
     *
     * @return button list view
     */
    public ObjectListView getButtons()
    {
        return buttons.getView();
    }

    /**
     * Adds a category selection listener.
     * Listeners are notified when categories are selected or deselected.
     *
     * @param listener listener to add
     */
    public void addListener(CategoryListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Removes a registered category listener.
     *
     * @param listener listener to remove
     */
    public void removeListener(CategoryListener listener)
    {
        // Removal is by reference, not by equals.
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies all registered listeners of category changes.
     * Iterates through all listeners and calls onCategorySelected for each.
     *
     * @param id category id that changed
     * @param selected true when the category was selected
     */
    private void notifyListeners(String id, boolean selected)
    {
        listeners.forEach(item -> item.onCategorySelected(id, selected));
    }

    /**
     * Checks whether a category is currently selected.
     *
     * @return true when a category is selected
     */
    public boolean hasSelection()
    {
        return selectedCategory != null;
    }
}
