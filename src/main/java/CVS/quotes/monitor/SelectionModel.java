package CVS.quotes.monitor;

/**
 * Selection model to follow workspace conventions.
 */

interface SelectionModel
{

  /**
   * get the selected row
   */

  int getSelectedRow();


  /**
   * These single-index setters sit beside the array variants below, which set several rows or
   * columns at once.
   */
  void setSelectedRow( int row );

  int getSelectedColumn();

  void setSelectedColumn( int column );


  /**
   * retrieve all the selected rows.
   */

  int[] getSelectedRows();


  /**
   * ditto, for the columns.
   */

  int[] getSelectedColumns();


  /**
   * select
   */

  void setSelectedRows(int[] rows);


  /**
   * select.
   */

  void setSelectedColumns( int[] rows );



}
