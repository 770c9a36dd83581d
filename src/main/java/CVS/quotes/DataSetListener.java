package CVS.quotes;

/**
 * Quote data set update listener.
 * 
 * @see ObservableDataSet
 */
public interface DataSetListener {
   /**
    * When fired by AbstractQuoteDataSet, e always has at least one field.
    */
   void onDataSetUpdated(ObservableDataSet source, DataSetFields e);
}
