/*
 * Orders RFQs for the table by up to three user-chosen columns, falling back to the most recently
 * stamped RFQ first. compare casts both objects to Rfq and delegates to compareQuotes, which asks
 * compareByColumn about each configured column in turn and flips the sign for a descending order.
 * Contract, side and type compare their values with nulls first, and date and time compare parts
 * of the timestamp. The price columns look up each RFQ's quote in the registry given to the
 * constructor and compare one field of it.
 */
package CVS.rfq;

import CVS.ComponentsV2.SortOrder3;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.quotes.QuoteModel;
import CVS.quotes.Rfq;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

public class RfqSortComparator implements ObjectComparator {

    /**
     * A null column is skipped in compareQuotes; the matching order field only matters when its
     * column is set.
     */
    private String firstSortColumn = null;
    private String secondSortColumn = null;
    private String thirdSortColumn = null;

    private SortOrder3 firstSortOrder = SortOrder3.UNSORTED;
    private SortOrder3 secondSortOrder = SortOrder3.UNSORTED;
    private SortOrder3 thirdSortOrder = SortOrder3.UNSORTED;

    /**
     * Used only by the price columns; the no-argument constructor leaves it null.
     */
    private QuoteRegistry quoteDataSource;

    public RfqSortComparator() {
    }

    public RfqSortComparator( final String firstSortColumn, final String secondSortColumn
            , final String thirdSortColumn, final SortOrder3 firstSortOrder, final SortOrder3 secondSortOrder
            , final SortOrder3 thirdSortOrder, final QuoteRegistry quoteDataSource ) {
        this.quoteDataSource = quoteDataSource;
        this.firstSortOrder = firstSortOrder;
        this.secondSortOrder = secondSortOrder;
        this.thirdSortOrder = thirdSortOrder;
        this.firstSortColumn = firstSortColumn;
        this.secondSortColumn = secondSortColumn;
        this.thirdSortColumn = thirdSortColumn;
    }

    /*
     * Sorting strategy for RFQs. Default sort - by time last updated. Perform at most 3 sorts.
     */
    public int compareQuotes( Rfq rfq1, Rfq rfq2 ) {

        // A later key is consulted only while the earlier ones tie, and any order other than
        // DESCENDING, UNSORTED included, leaves a column's result ascending. For example, with Qty
        // ascending then Side descending, quantities 10 and 20 give -1 at once, while equal
        // quantities fall through to Side, whose result is negated.
        int res = 0;

        try {
            if (this.firstSortColumn != null) {
                res = compareByColumn( rfq1, rfq2, this.firstSortColumn );

                if (firstSortOrder == SortOrder3.DESCENDING)
                    res *= -1;
            }

            if ((res == 0) && (secondSortColumn != null)) {
                res = compareByColumn( rfq1, rfq2, secondSortColumn );

                if (secondSortOrder == SortOrder3.DESCENDING)
                    res *= -1;
            }

            if ((res == 0) && (thirdSortColumn != null)) {
                res = compareByColumn( rfq1, rfq2, thirdSortColumn );

                if (thirdSortOrder == SortOrder3.DESCENDING)
                    res *= -1;
            }

            // The local-basis offset is applied to both timestamps before they are compared. The
            // newer RFQ sorts first: for rf = 1000 and cr = 2000, res is positive, so rfq1 goes after
            // rfq2.
            if (res == 0) { // Default RFQ sort - by time last updated.
                long rf = TimeOffsets.applyBasisOffset( rfq1.getTimestamp(), TimeBasis.LOCAL, rfq1.getContract() );
                long cr = TimeOffsets.applyBasisOffset( rfq2.getTimestamp(), TimeBasis.LOCAL, rfq2.getContract() );

                res = Long.compare( cr, rf );
            }
        } catch ( Throwable e ) {
            // On an exception the value of res at that point is returned, so the pair may be
            // ordered by an earlier key or treated as equal.
            ErrorReporter.report( e, getClass(), "Exception in RFQ's sorting strategy" );
        }

        return res;
    }

    public int compareByColumn( final Rfq rfq1, final Rfq rfq2, final String sortColumn ) {

        // -1 0 +1

        int res = 0;

        // A null or unrecognized column name yields 0, which leaves the pair to the next key.
        if (sortColumn == null)
            return res;

        if (sortColumn.equals( "Contract" )) {
            // Contracts compare by name; a missing contract sorts before a present one, and two
            // missing contracts tie.
            if ((rfq1.getContract() != null) && (rfq2.getContract() != null))
                res = rfq1.getContract().getName().compareTo( rfq2.getContract().getName() );
            else if ((rfq1.getContract() == null) && (rfq2.getContract() != null))
                res = -1;
            else if ((rfq1.getContract() != null) && (rfq2.getContract() == null))
                res = 1;

            return res;
        }

        if (sortColumn.equals( "Date" )) {
            // Only year, month and day are compared, so two RFQs from the same day tie here
            // whatever their times; for example 09:00 and 17:00 on one day give 0.
            DateTime t1 = new DateTime( rfq1.getTimestamp() );
            DateTime t2 = new DateTime( rfq2.getTimestamp() );
            res = t1.getYear() > t2.getYear() ? 1 : t1.getYear() < t2.getYear() ? -1 : t1.getMonth() > t2.getMonth()
                            ? 1 : t1.getMonth() < t2.getMonth() ? -1 : t1.getDay() > t2.getDay() ? 1 : t1.getDay() < t2.getDay()
                                            ? -1 : 0;

            return res;

        } else if (sortColumn.equals( "Qty" )) {
            // Integer.compare avoids the overflow a subtraction could give for large quantities.
            res = Integer.compare( rfq1.getQuantity(), rfq2.getQuantity() );

            return res;

        } else if (sortColumn.equals( "Side" )) {
            if ((rfq1.getSide() != null) && (rfq2.getSide() != null))
                res = rfq1.getSide().compareTo( rfq2.getSide() );
            else if ((rfq1.getSide() == null) && (rfq2.getSide() != null))
                res = -1;
            else if ((rfq1.getSide() != null) && (rfq2.getSide() == null))
                res = 1;

            return res;

        } else if (sortColumn.equals( "Time" )) {
            // Only time-of-day fields are compared, AM/PM first, then hour, minute and second; the
            // date is ignored, so the same clock time on different days ties.
            DateTime t1 = new DateTime( rfq1.getTimestamp() );
            DateTime t2 = new DateTime( rfq2.getTimestamp() );

            res = t1.getAmPm() > t2.getAmPm() ? 1 : t1.getAmPm() < t2.getAmPm() ? -1 : t1.getHour() > t2.getHour() ? 1
                            : t1.getHour() < t2.getHour() ? -1 : t1.getMinute() > t2.getMinute() ? 1 : t1.getMinute() < t2.getMinute()
                                            ? -1 : t1.getSecond() > t2.getSecond() ? 1 : t1.getSecond() < t2.getSecond() ? -1 : 0;

            return res;

        } else if (sortColumn.equals( "Type" )) {

            if ((rfq1.getType() != null) && (rfq2.getType() != null))
                res = rfq1.getType().compareTo( rfq2.getType() );
            else if ((rfq1.getType() == null) && (rfq2.getType() != null))
                res = -1;
            else if ((rfq1.getType() != null) && (rfq2.getType() == null))
                res = 1;

            return res;

        } else if (sortColumn.equals( "Open" )) {
            // Each price column maps to a two-letter quote field passed to QuoteModel.getValueFor.
            return compareByQuoteValue( rfq1, rfq2, "op" );

        } else if (sortColumn.equals( "Close" )) {
            return compareByQuoteValue( rfq1, rfq2, "cl" );

        } else if (sortColumn.equals( "High" )) {
            return compareByQuoteValue( rfq1, rfq2, "hg" );

        } else if (sortColumn.equals( "Low" )) {
            return compareByQuoteValue( rfq1, rfq2, "lw" );

        } else if (sortColumn.equals( "Bid" )) {
            return compareByQuoteValue( rfq1, rfq2, "bd" );

        } else if (sortColumn.equals( "Ask" )) {
            return compareByQuoteValue( rfq1, rfq2, "ak" );

        }

        return res;
    }

    // Compare those RFQs by a sorting column which is one of the quote values.
    private int compareByQuoteValue( final Rfq rfq1, final Rfq rfq2, String QuoteField ) {
        QuoteModel q1 = quoteDataSource.findQuote( rfq1 );
        QuoteModel q2 = quoteDataSource.findQuote( rfq2 );

        // An RFQ without a quote sorts before one that has a quote, and two without quotes tie; a
        // lookup runs on every comparison.
        if ((q1 == null) && (q2 == null))
            return 0;
        else if (q1 == null)
            return -1;
        else if (q2 == null)
            return 1;

        // Double.compare puts NaN above every other value and -0.0 below 0.0, which keeps the
        // ordering consistent.
        return Double.compare( q1.getValueFor( QuoteField ), q2.getValueFor( QuoteField ) );
    }

    public boolean isSorted() {
        // Looks only at the three order fields: a column set with an UNSORTED order still takes
        // part in compareQuotes but does not count here.
        return (((firstSortOrder != null) && (firstSortOrder != SortOrder3.UNSORTED))
                        || ((secondSortOrder != null) && (secondSortOrder != SortOrder3.UNSORTED))
                        || ((thirdSortOrder != null) && (thirdSortOrder != SortOrder3.UNSORTED)));
    }

    @Override
    public int compare( Object o1, Object o2 ) {
        // Both arguments must be Rfq instances; anything else throws ClassCastException at the
        // cast, outside the error handling in compareQuotes.
        return compareQuotes( (Rfq) o1, (Rfq) o2 );
    }
}
