package CVS.quotes;

/**
 * Quote data set field base.
 * 
 * @see DataSetFields
 */
public interface DataSetProvider {
   DataSource2 getSource();
   
   /**
    * May return null; AbstractQuoteDataSet skips table parsing in that case.
    */
   DataSetFields getFields();
}
