package CVS.ui.options;

import javax.swing.table.TableColumn;

/**
 * This implementation of the TableColumn class defines several properties 
 * associated to a column within the strike table.
 *
 */
class StrikeColumn extends TableColumn {

    /**
     * Whether the column is hidden or not.
     */
    private boolean hidden;

    /**
     * The type of the column: 0 for the strike column and the call and put
     * selection columns, 1 for the call columns and 2 for the put columns.
     */
    private byte columnType;

    /**
     * This variable specifies the kind of column that this is.
     * The possible values are defined in the OptionColumn class.
     */
    private OptionColumn kind;

    /**
     * Builds a new Strike table column with the given model index within the
     * table model and with the specified width.
     *
     * @param colType     the type of column (0 strike, 1 calls, 2 puts)
     * @param modelIndex  index of the column within the table model.
     * @param theWidth    the initial preferred width of the column.
     * @param theKind     the type of column that this will be (one of the <code>OptionColumn</code> values).
     * @param colName     name assigned to the column
     */
    public StrikeColumn(byte colType, int modelIndex, int theWidth, OptionColumn theKind, String colName) {
        // The model index and width go to TableColumn; the column type and kind are kept for the
        // layout and move rules of the strikes table.
        super(modelIndex, theWidth);

        columnType = colType;
        kind = theKind;

        //set the column name
        setHeaderValue( colName );

        //set column hidden attribute to be false by default
        hidden = false;

    }

    /**
     * Returns a flag to indicate the type of column of this Strike column.
     *
     * @return the type of column.
     */
    public byte getColumnType() {
        return columnType;
    }

    /**
     * Returns the name assigned to the column.
     *
     * @return Name assigned to the column.
     */
    public String getName() {
        // This is the kind's short name, not the header text passed to the constructor;
        // StrikeColumnModel tracks its columns by this name.
        return kind.getShortName();
    }

    /**
     * Returns the kind of this column.
     *
     * @return the kind of strike column.
     */
    public OptionColumn getKind() {
        return kind;
    }//end method getKind

}//end class StrikeColumn
