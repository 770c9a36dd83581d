/*
 * Predicate contract in which accepts answers whether a given contract passes the filter.
 */
package CVS.dom.connection;

import CVS.contract.Contract;

public interface InstrumentFilter {

    boolean accepts(Contract instrument);
}
