/*
 * Defines the seven columns of the price table and says which of them filtering and sorting treat
 * as numbers or as dates.
 */
package CVS.E.chartprices.table;

import CVS.ComponentsV2.model.ManagedColumnModel;

public class PriceColumnModel extends ManagedColumnModel {
	  public PriceColumnModel() {
	    // Define default columns
	    defineColumns();
	  }

	  @Override
	  public void initialize() {
	    // Guards the inherited initialize so it runs once, even though PricesTableModel.clear
	    // calls it again.
	    if (isInitialized()) return;
	    super.initialize();
	  }

	  /**
	   * NR counts as numeric here, but RowComparator compares it as an Integer while the four
	   * price columns are compared as Doubles.
	   */
	  public static boolean isNumericColumn(String identifier) {
		    if (identifier.equals("High") ||
		    		identifier.equals("Low") ||
				    identifier.equals("Open") ||
				    identifier.equals("Close") ||
				    identifier.equals("NR"))
		      return true;
	    return false;
	  }
	  
	  public static boolean isDateColumn(String identifier) {
		    if (identifier.equals("Timestamp")) return true;
		    return false;
		  }
	  
	  /**
	   * Each column's identifier and header are the same text, so ColumnFilters can register
	   * columns by header and find the same name as an identifier. Widths: NR 20, the prices 60,
	   * Timestamp 150, PFI 20.
	   */
	  private void defineColumns() {
		  addNamedColumn("NR","NR");
		  defineColumn("NR",20);
		  addNamedColumn("High","High");
		  defineColumn("High",60);
		  addNamedColumn("Low","Low");
		  defineColumn("Low",60);
		  addNamedColumn("Open","Open");
		  defineColumn("Open",60);
		  addNamedColumn("Close","Close");
		  defineColumn("Close",60);
		  addNamedColumn("Timestamp","Timestamp");
		  defineColumn("Timestamp",150);
		  addNamedColumn("PFI", "PFI");
		  defineColumn("PFI",20);
	  }
	  
	  /**
	   * Every column gets minimum width 20 and maximum 250, so preferred widths outside that range
	   * are clamped by the column.
	   */
	  private void defineColumn(String columnIdentifier, int preferredWidth) {
		    findColumn(columnIdentifier).setWidth(preferredWidth);
		    findColumn(columnIdentifier).setPreferredWidth(preferredWidth);
		    findColumn(columnIdentifier).setMinWidth(20);
		    findColumn(columnIdentifier).setMaxWidth(250);
		  }
}
