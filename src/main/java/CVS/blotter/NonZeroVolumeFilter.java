/*
 * Accepts quote snapshots whose last trade size is non-zero. An exception while reading the size
 * is reported and the quote is rejected. accept casts its argument, so it expects QuoteSnapshot
 * items.
 */
package CVS.blotter;

import CVS.util.ErrorReporter;
import CVS.util.ObjectFilter;

class NonZeroVolumeFilter implements ObjectFilter {

    public boolean isNonZeroVolume(QuoteSnapshot quote) {
        try {
            return quote.getLastSize() != 0L;
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass ());
        }
        return false;
    }

    @Override
    public boolean accept(Object item) {
        return isNonZeroVolume ((QuoteSnapshot)item);
    }
}
