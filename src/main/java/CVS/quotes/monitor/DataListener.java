package CVS.quotes.monitor;

/**
 * listener for the quote monitor settings
 */

public interface DataListener
{

  /**
   * provide the data
   */

  void onData( QuoteMonitorSettings data );


}
