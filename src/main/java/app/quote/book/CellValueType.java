/*
 * Kinds of content that CellValue.setValue assigns to a cell value.
 */
package app.quote.book;

public enum CellValueType {
	
	  NULL,
	  UNKNOWN,
	  FEATURE,
	  OPTION,
	  FORMULA,
	  CURSOR
	  

}
