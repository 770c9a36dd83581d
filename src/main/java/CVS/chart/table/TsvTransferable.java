package CVS.chart.table;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The transferable is responsible for the actual conversion to whatever format the
 * caller wants for the data.  We support 3 formats: String, 
 * Reader, and InputStream.
 */
class TsvTransferable implements ClipboardOwner, Transferable{

   
    /** The list of flavor we support*/
    private ArrayList flavors;	
	
    /** The strigify data to send*/
    private String tsv;


    /**
     * Instantiate clipboard transferable object.
     * 
     * @param parent The handler creating this transferable.
     * @param table The data to be transferred.
     * @param rows The rows with data in this table 
     * @param columns The columns with data in this table.
     */
    TsvTransferable(TableClipboardHandler parent, SortableTable table, int[] rows, int[] columns){
    	// parent is only checked for null here. It is never stored.
    	Objects.requireNonNull(parent);
    	try {
        	// If a flavor string fails to parse, the failure is reported. The flavors added before
        	// it stay, and the later ones are missing.
        	flavors = new ArrayList(3);
			flavors.add(new DataFlavor("text/plain;class=java.lang.String"));
			flavors.add(new DataFlavor("text/plain;class=java.io.Reader"));
			flavors.add(new DataFlavor("text/plain;class=java.io.InputStream;charset=utf-8"));
		} catch (Exception ex){
			ErrorReporter.report(ex, getClass(), "Creating transferable");	
		}
    	// Built once. getTransferData hands out this same snapshot for every flavor.
    	tsv = buildTsv(table, rows, columns);	
    }

   
	/**
	 * Method to build the TSV string to place on the clip board.
	 * 
	 * @param table The table.
	 * @param rows The rows with data in this table 
	 * @param columns The columns with data in this table.
	 * @return A bunch of tab delimited values in a string.  On an exception
	 * 	the part built so far.
	 */
	private String buildTsv(SortableTable table, int[] rows, int[] columns){

		TableModel accountModel = table.getModel();
		StringBuffer output = new StringBuffer();


		try {
			
			// order the requested columns by their model index
			TableColumnModel tableModel = table.getColumnModel();
			// Indexed by model column, holding the view column or -1. Output therefore follows
			// model order, not on-screen order. E.g. with 4 columns, view columns {2,0} with model
			// indices 0 and 3 give {2,-1,-1,0}, compacted to {2,0}.
			int[] modelColumns = new int[tableModel.getColumnCount()];
			if ((columns != null) && (columns.length != 0)) {
				// reset all our values to indicate the column doesn't exist
				for (int i = 0; i < modelColumns.length; i++) {
					modelColumns[i] = -1;
				}
				// fill the array with the columns that do exist
				for (int i = 0; i < columns.length; i++) {
					modelColumns[tableModel.getColumn(columns[i]).getModelIndex()] = columns[i];
				}
				// create a new array of the appropriate size
				int[] newColumns = new int[columns.length];
				for (int i = 0, j = 0; i < modelColumns.length; i++) {
					if (modelColumns[i] != -1) {
						newColumns[j++] = modelColumns[i];
					}
				}
				modelColumns = newColumns;
			} else {
				// map every model index to its view column
				for (int i = 0; i < tableModel.getColumnCount(); i++) {
					// With no requested columns, every view column is used, in model-index order.
					modelColumns[tableModel.getColumn(i).getModelIndex()] = i;
				}
			}
			
			// add a heading row
			for (int i = 0; i < modelColumns.length; i++) {
				if (i > 0) {
					output.append("\t");
				}
				output.append(
					tableModel.getColumn(modelColumns[i]).getHeaderValue());
			}
			output.append("\n");

			// go through the rows extracting the selected columns and send them to our string buffer
			if ((rows == null) || (rows.length == 0)) {
				// if the rows are empty then we copy all of them
				for (int row = 0, maxRows = accountModel.getRowCount(); row < maxRows; row++) {
					for (int column = 0; column < modelColumns.length; column++) {
						Object value =
							accountModel.getValueAt(row, tableModel.getColumn(modelColumns[column]).getModelIndex());
						if (column > 0) {
							output.append('\t');
						}
						// A null cell becomes an empty field, so the tabs stay aligned.
						if(value!=null) {
							output.append(value);
						}
					}
					// Every row, including the last, ends with a newline.
					output.append('\n');	
				}
			} else {
				for (int row = 0; row < rows.length; row++) {
					for (int column = 0; column < modelColumns.length; column++) {
						Object value =
							accountModel.getValueAt(rows[row], tableModel.getColumn(modelColumns[column]).getModelIndex());
						if (column > 0) {
							output.append('\t');
						}
						if(value!=null) {
							output.append(value);
						}
					}
					output.append('\n');
				}
			}
		} catch (Throwable ex){
			// Throwable is caught so the text built so far is still returned, e.g. only the header
			// row.
			ErrorReporter.report(ex, getClass(), "Create tsv string");
		}
		return output.toString();
	}


    /**
     * Method required by ClipboardOwner.  Nothing to do here.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {}

	
	/**
	 * Method required by Transferable.
	 * 
	 * @return Array of flavors in the order that they were added.
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
	    // Returns a new array on each call, so callers cannot change the flavor list.
	    return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
	}
	
	/**
	 * Method required by transferable that lets the caller know
	 * if this is a valid flavor.
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
	    return flavors.contains(flavor);
	}

    /**
     * Method required by Transferable.
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
	    if (tsv!= null)
	    {
	        if (String.class.equals(flavor.getRepresentationClass()))
	        {
		        return tsv;
	        } // end if
	        
	        if (Reader.class.equals(flavor.getRepresentationClass()))
	        {
		        // Each request gets a new reader or stream that starts at the beginning of the
		        // text.
		        return new StringReader(tsv);
	        } // end if
	        
	        if (InputStream.class.equals(flavor.getRepresentationClass()))
	        {
		        // UTF-8 matches the charset declared on the InputStream flavor.
		        return new ByteArrayInputStream(tsv.getBytes(StandardCharsets.UTF_8));
	        } // end if
	    } // end if
	    
	    // Any flavor whose representation class is not String, Reader or InputStream ends here.
	    throw new UnsupportedFlavorException(flavor);
    }
	

}
