/*
 * Recolours the product tabs through updateTabColors whenever an item is added; removal,
 * selection, rename and clear events do nothing.
 */
package CVS.q.v.table;

import CVS.tabs.ToolbarListener;

import java.util.Objects;

class RefreshListener implements ToolbarListener
    {
        final ProductTabs owner;

        RefreshListener(ProductTabs owner)
        {
            this.owner = Objects.requireNonNull(owner);
        }

        public void onItemAdded(String tag)
        {
            // A newly added tab gets its FORE or BACK mode at once.
            owner.updateTabColors();
        }

        public void onItemRemoved(String tag)
        {
        }

        public void onItemSelected(String tag)
        {
        }

        public void onItemRenamed(String oldTag, String newTag)
        {
        }

        public void onCleared()
        {
        }
    }
