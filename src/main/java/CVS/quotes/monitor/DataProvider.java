package CVS.quotes.monitor;

/**
 * Data provider, is basically the accessor for QuoteMonitorSettings
 */

public interface DataProvider
{

  /**
   * retrieve the data
   */

  QuoteMonitorSettings getData( boolean all );


}
