/*
 * Grid model holding CorrectionEntry rows in a private copy of the list given to the constructor,
 * so later changes to the caller's list do not reach the grid.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.model.TableModelBase;

import java.util.ArrayList;
import java.util.List;

public class ImportTableModel extends TableModelBase
{
    private final List rows;

    public ImportTableModel ( List list )
    {
        rows = new ArrayList ( list );
    }

    @Override
    public int getRowCount ()
    {
        return rows.size ();
    }

    @Override
    public int getColumnCount ()
    {
        return ImportColumnModel.columnNames.size ();
    }

    @Override
    public Object getValueAt ( int rowIndex, int columnIndex )
    {
        // The row index must be below getRowCount. A null row returns null for every column.
        final CorrectionEntry key = (CorrectionEntry) rows.get ( rowIndex );
        if ( key == null )
            return null;
        // The column is resolved by header name, so these cases must match
        // ImportColumnModel.columnNames; a name with no case shows Undefined Value.
        String columnName = ( String ) ImportColumnModel.columnNames.get ( columnIndex );
        switch ( columnName )
        {
            case "Category":
                return key.getKey ().getCategory ();
            case "Id":
                return key.getId ();
            case "English":
                return key.getEnglish ();
            case "Old Translation":
                return key.getOldTranslation ();
            case "New Translation":
                return key.getNewTranslation ();
            default:
                return "Undefined Value";
        }
    }

    public void addRows ( List entries )
    {
        // Appends without removing earlier rows and then refreshes the whole table.
        rows.addAll ( entries );
        fireTableDataChanged ();
    }
}
