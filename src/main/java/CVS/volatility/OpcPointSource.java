/*
 * Gives OpcEstimator a per-quote value and label, with hasValue gating use.
 */
package CVS.volatility;

import CVS.quotes.QuoteModel;

public interface OpcPointSource
{

    boolean hasValue();

    double valueOf(QuoteModel quote);

    String labelOf(QuoteModel quote);
}
