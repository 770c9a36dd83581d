/*
 * Callback receiving a contract together with an untyped iterator.
 */
package CVS.deviation;

import CVS.contract.Contract;

import java.util.Iterator;

public interface QuoteConsumer {
    void forEachQuote(Contract contract, Iterator it);
}
