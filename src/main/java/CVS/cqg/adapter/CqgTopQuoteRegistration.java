/*
 * Top-of-book counterpart of CqgQuoteRegistration, returned by getDataSetFor. It checks that the
 * data source is non-null without storing it, returns null source and fields, ignores listeners
 * and never reports a format change.
 */
package CVS.cqg.adapter;

import CVS.quotes.ObservableDataSet;
import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.DataSource2;

import java.util.Objects;

class CqgTopQuoteRegistration implements ObservableDataSet {
  CqgTopQuoteRegistration(CqgQuoteDataSource cqgQuoteDataSource) {
    Objects.requireNonNull(cqgQuoteDataSource);
  }

  @Override
  public DataSource2 getSource() {
    return null;
  }

  @Override
  public DataSetFields getFields() {
    return null;
  }

  @Override
  public void addListener(DataSetListener c) {

  }

  @Override
  public void removeListener(DataSetListener c) {

  }

  @Override
  public boolean checkFormatChanged() {
    return false;
  }
}
