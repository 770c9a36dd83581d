/*
 * Holds one quote record for a report table. The constructors pull the security, timestamp, lot
 * size and percent out of a QuoteModel, and optionally a group label, after which the getters and
 * format methods serve display code. Rows sort newest first through the single shared
 * RowComparator that getComparator hands out. Time formatting reuses one DateTime per row, which
 * is why formatValue is synchronized.
 */
package CVS.appearance.rows;

import CVS.contract.PriceCodec;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.quotes.QuoteModel;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/** 
 * class famework for quote Records
 */
public class ReportRow
{
    /**
     * Created on the first getComparator call; volatile so the double-checked creation hands other
     * threads a fully built comparator.
     */
    private static volatile RowComparator comparatorInstance = null;
    private long timestamp;
    private long lotSize;
    private double percent;
    private Strategy security;
    private String groupName;
    private DateTime formatter = new DateTime();

    public static ObjectComparator getComparator()
    {
        // The outer check avoids locking once the comparator exists; the inner check stops two
        // threads that both saw null from each building one.
        if (comparatorInstance == null)
            synchronized (ReportRow.class)
            {
                if (comparatorInstance == null)
                    comparatorInstance = new RowComparator();
            }
        return comparatorInstance;
    }

    /**
     * On failure the error is reported, not thrown. Fields set before the failing step keep their
     * values, and the rest stay 0 or null, except the formatter, which is always set.
     */
    public ReportRow(QuoteModel aDefinition, LabelProvider2 aUnderlyingController)
    {
        try
        {
            security = (Strategy)aDefinition.getUnderlying();
            timestamp = aDefinition.getTimestamp("lsts");
            Double percent = aDefinition.getValueFor("ls");
            setLotSize(aDefinition.getRoundedLong("lssz"));
            setPercent(percent);
            // The label provider maps the security to its group name; a failure here leaves
            // groupName null.
            groupName = aUnderlyingController.getLabel(security);
            formatter = new DateTime();
        }
        catch (Exception ee)
        {
            ErrorReporter.report(ee, getClass(), 
                                 "invalid constructor parameter:" + 
                                 aDefinition.getUnderlying().toString());
        }
    }

    /**
     * Same extraction as the two-argument constructor but with no label provider, so groupName is
     * fixed to N/A.
     */
    public ReportRow(QuoteModel aDefinition)
    {
        try
        {
            security = (Strategy)aDefinition.getUnderlying();
            timestamp = aDefinition.getTimestamp("lsts");
            Double percent = aDefinition.getValueFor("ls");
            /* lot size */
            setLotSize(aDefinition.getRoundedLong("lssz"));
            setPercent(percent);
            groupName = "N/A";
            formatter = new DateTime();
        }
        catch (Exception ee)
        {
            ErrorReporter.report(ee, getClass(), 
                                 "invalid constructor parameter:" + 
                                 aDefinition.getUnderlying().toString());
        }
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Shifts the stored timestamp by the offset for the given time basis and this security, then
     * renders it upper-cased. Synchronized because the shared formatter is first set and then
     * read.
     */
    public synchronized String formatValue(TimeBasis aSourceDatabase)
    {
        formatter.setMillis(TimeOffsets.applyBasisOffset(getTimestamp(), 
                                                         aSourceDatabase, 
                                                         security));
        return formatter.getTimeString().toUpperCase();
    }

    public StrategyType getInstrumentType()
    {
        return security.getCategory();
    }

    public Long getLotSize()
    {
        return lotSize;
    }

    /**
     * Clamps to at least 1, so a zero or negative lot size from the quote is stored as 1.
     */
    public void setLotSize(long aMinimumLotSize)
    {
        if (aMinimumLotSize < 1)
            aMinimumLotSize = 1;
        lotSize = aMinimumLotSize;
    }

    public Double getPercent()
    {
        return percent;
    }

    /**
     * Formats with PriceCodec code '4' and drops the last two characters of the resulting text.
     */
    public String formatPercent()
    {
        String s = PriceCodec.formatValue('4', getPercent());
        return s.substring(0, s.length() - 2);
    }

    public String formatSignedPercent()
    {
        String s;
        // Only a strictly positive percent gets a plus sign; zero and negative values keep the
        // codec's own text.
        if (getPercent() > 0)
        {
            s = "+" + PriceCodec.formatValue('4', getPercent());
        }
        else
        {
            s = PriceCodec.formatValue('4', getPercent());
        }
        return s.substring(0, s.length() - 2);
    }

    /**
     * Null and NaN become 0, then the fraction is scaled to a percent: 0.0125 is stored as 1.25.
     */
    public void setPercent(Double aPercent)
    {
        if (aPercent == null || Double.isNaN(aPercent))
            aPercent = 0d;
        percent = aPercent * 100.0;
    }

    public Strategy getInstrument()
    {
        return security;
    }

    public String getGroupName()
    {
        return groupName;
    }
}
