/*
 * Object returned by CqgQuoteDataSource to show that a contract can be quoted through CQG. It
 * requires a non-null data source but does not store it. It returns null for source, fields and
 * thread, ignores listener and halt calls, and never reports a format change.
 */
package CVS.cqg.adapter;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSource2;
import CVS.quotes.DepthListener;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.TimeWindow;

import java.util.Objects;

class CqgQuoteRegistration implements MarketDepthFeed
{
	CqgQuoteRegistration(CqgQuoteDataSource cqgQuoteDataSource) {
    Objects.requireNonNull(cqgQuoteDataSource);
  }

  @Override
	public DataSource2 getSource()
	{
		return null;
	}
	
	
	@Override
	public DataSetFields getFields()
	{
		return null;
	}
	
	
	@Override
	public void addListener(DepthListener c)
	{
		
	}
	
	
	@Override
	public void removeListener(DepthListener c)
	{
		
	}
	
	
	@Override
	public TimeWindow getThread()
	{
		return null;
	}
	
	
	@Override
	public void halt()
	{
		
	}
	
	
	@Override
	public boolean checkFormatChanged()
	{
		return false;
	}
}
