/*
 * Adds listener registration and a format-change check to a data set provider.
 */
package CVS.quotes;

/**
 * Quote data set.
 */
public interface ObservableDataSet extends DataSetProvider {
   void addListener(DataSetListener x);
   
   void removeListener(DataSetListener x);
   
   boolean checkFormatChanged();
}
