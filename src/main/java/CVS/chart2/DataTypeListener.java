/*
 * Callback the selector uses to report a newly chosen, non-null data type.
 */
package CVS.chart2;

public interface DataTypeListener {

   public void onDataTypeChanged(DataType dataType);

}
