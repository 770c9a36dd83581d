/*
 * Turns clicks on the statistics table header into sort changes. The clicked column is found from
 * the click's x position and matched by its header text. That column's renderer cycles its state
 * while the other two reset to 0. The model then receives the new column and direction, and a
 * refresh reloads and repaints the rows.
 */
package CVS.test;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class HeaderClickListener extends MouseListenerAdapter
{
    final ClassStatsTable owner;

    HeaderClickListener(ClassStatsTable owner)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handleClicked(MouseEvent e)
    {
        // Example: two clicks on Instances move its state from 0 to 1 (ascending) and then to 2
        // (descending); a third returns it to 1, not to 0.
        int colIndex = owner.getColumnModel().getColumnIndexAtX(e.getX());
        String colName = (String) owner.getColumnModel().getColumn(colIndex).getHeaderValue();
        
        if(colName == "Class Name")
        {
            owner.nameSorter.cycleSortState();
            owner.instancesSorter.resetSortState();
            owner.diffSorter.resetSortState();
            owner.model.setSort(colName, owner.nameSorter.getSortState());
        }
        else if(colName == "Instances")
        {
            owner.nameSorter.resetSortState();
            owner.instancesSorter.cycleSortState();
            owner.diffSorter.resetSortState();
            owner.model.setSort(colName, owner.instancesSorter.getSortState());
        }
        else if(colName == "Diff")
        {
            owner.nameSorter.resetSortState();
            owner.instancesSorter.resetSortState();
            owner.diffSorter.cycleSortState();
            owner.model.setSort(colName, owner.diffSorter.getSortState());
        }

        // The refresh runs even when the header text matched none of the three names.
        owner.refresh();
    }
}
