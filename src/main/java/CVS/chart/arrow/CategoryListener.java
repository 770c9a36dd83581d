package CVS.chart.arrow;

/**
 * Notifies about tool category selection changes.
 */
public interface CategoryListener
{
    /**
     * Called when selected category changes.
     *
     * @param id category id
     * @param selected true when the category was selected
     */
    public void onCategorySelected(String id, boolean selected);
}
