/*
 * Base for row comparators that adapt the untyped ObjectComparator interface to pairs of
 * BasePositionRow. It keeps the sort order and table model that a subclass needs to decide the
 * order.
 */
package bot.table.positions;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ObjectComparator;

abstract class AbstractTimeComparator
    implements ObjectComparator
{
    protected final SortOrder3 sortOrder;
    protected final PositionsTableModel model;

    public AbstractTimeComparator(SortOrder3 order, PositionsTableModel model)
    {
        this.sortOrder = order;
        this.model = model;
    }

    public abstract int compareRows(BasePositionRow row1, BasePositionRow row2);

    @Override
    public int compare(Object o1, Object o2)
    {
        // Both arguments must be BasePositionRow, or the casts throw ClassCastException.
        return compareRows((BasePositionRow)o1,(BasePositionRow)o2);
    }
}
