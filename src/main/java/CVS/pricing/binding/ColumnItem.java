package CVS.pricing.binding;

import CVS.pricing.columns.ColumnType;

import java.util.Objects;

/**
 * Column item for DualListPanel.
 */
class ColumnItem
{
    private ColumnType column;
    private String label;

    /**
     * Creates new column item.
     *
     * @param owner the panel creating the item
     * @param column the column type
     * @param label the display label
     */
    public ColumnItem(ColumnChooserPanel owner, ColumnType column, String label)
    {
        // The owner is checked for null but not stored.
        Objects.requireNonNull(owner);
        this.column = column;
        this.label = label;
    }

    public ColumnType getColumn()
    {
        return column;
    }

    @Override
    public String toString()
    {
        // The label is the only text the item gives; the column type is not shown.
        return label;
    }
}
