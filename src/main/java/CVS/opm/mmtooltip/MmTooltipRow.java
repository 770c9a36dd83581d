package CVS.opm.mmtooltip;

import java.util.Objects;

/**
 * A row's texts and separator flag are fixed once it is built.
 */
public class MmTooltipRow
{
    /** Internal field storing the separator flag. */
    private boolean separator;

    /** Internal field storing the table row label. */
    private String label;

    /** Internal field storing the row value. */
    private String value;

    /** Internal field storing the row quantity. */
    private String quantity;

    /**
     * Builds a table row.
     */
    MmTooltipRow( MmTooltipTable table, String label, String quantity, String value )
    {
        super();
        // The table must not be null, but it is not kept.
        Objects.requireNonNull(table);

        this.label = label;
        this.quantity = quantity;
        this.value = value;
    }

    /**
     * Builds a separator row.
     */
    MmTooltipRow( MmTooltipTable table, boolean separator )
    {
        super();
        Objects.requireNonNull(table);

        // A separator row leaves label, quantity and value null.
        this.separator = separator;
    }

    /**
     * Returns the row table label.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the row value.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Returns the row quantity.
     */
    public String getQuantity()
    {
        return quantity;
    }

    /**
     * Returns the row separator flag.
     */
    public boolean isSeparator()
    {
        return separator;
    }

    /**
     * Returns the row empty flag.
     */
    public boolean isEmpty()
    {
        return "".equals(label) && "".equals(quantity) && "".equals(value);
    }
}
