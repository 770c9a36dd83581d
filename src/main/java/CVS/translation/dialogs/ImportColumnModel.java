/*
 * Builds the five grid columns from columnNames, giving each column the model index of its
 * position in the list. ImportTableModel reads the same list, so reordering it moves header and
 * cell content together.
 */
package CVS.translation.dialogs;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class ImportColumnModel extends DefaultTableColumnModel
{
    public static final List columnNames = Arrays.asList ( "Category", "Id", "English", "Old Translation", "New Translation" );

    public ImportColumnModel ()
    {
        for ( int i = 0; i < columnNames.size (); i++ )
        {
            TableColumn c = new TableColumn ( i );
            c.setHeaderValue ( columnNames.get ( i ) );
            addColumn ( c );
        }
    }
}
