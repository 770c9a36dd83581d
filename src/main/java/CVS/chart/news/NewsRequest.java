package CVS.chart.news;

import CVS.contract.Security;

/**
 * Request for the news of one instrument. Requests for the same symbol are equal, so they share one
 * stream in the news API.
 */
public final class NewsRequest {

  private final Security instrument;
  private final String symbol;

  public NewsRequest(Security instrument) {
    this.instrument = instrument;
    this.symbol = instrument == null || instrument.getSymbol() == null ? "" : instrument.getSymbol();
  }

  public Security getInstrument() {
    return instrument;
  }

  public String getSymbol() {
    return symbol;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof NewsRequest && ((NewsRequest) obj).symbol.equals(symbol);
  }

  @Override
  public int hashCode() {
    return symbol.hashCode();
  }

  @Override
  public String toString() {
    return "NewsRequest[" + symbol + "]";
  }
}
