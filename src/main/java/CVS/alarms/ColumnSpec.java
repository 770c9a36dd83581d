/*
 * Holds a column's internal key and displayed title; the table model finds columns by key and
 * shows the title as the header and column name.
 */
package CVS.alarms;

import java.util.Objects;

/**
 * Describes a table column
 */
class ColumnSpec
{
	// --------------------------------------------------------------------------
    // Members
    // --------------------------------------------------------------------------
    /** Displayed title */
    private String title;
    /** Internal column key */
    private String key;

    // --------------------------------------------------------------------------
    // Init
    // --------------------------------------------------------------------------
    /**
     * Create ColumnSpec object
     * @param panel Owning panel
     * @param key Internal column key
     * @param title Displayed title
     */
    public ColumnSpec(AlarmLogPanel panel, String key, String title)
    {
    	// The panel is only checked for null and is not kept.
    	Objects.requireNonNull(panel);
        this.title = title;
        this.key = key;
    }

    // --------------------------------------------------------------------------
    // Commands
    // --------------------------------------------------------------------------
    public String getKey()
    {
        return this.key;
    }

    public String getTitle()
    {
        return this.title;
    }

    // --------------------------------------------------------------------------
    // Interface Object
    // --------------------------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // Returns the title, so the column name shown in the table is the title text, not the key.
        return this.title;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        try
        {
            ColumnSpec val = (ColumnSpec)obj;

            // Only the key is compared: two specs with the same key and different titles are
            // equal.
            if(!this.key.equals(val.key))
                return false;

            return true;
        }
        catch(ClassCastException e)
        {
            // An object of any other class lands here and is reported as not equal.
            return false;
        }
    }
}
