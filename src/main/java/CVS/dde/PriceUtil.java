/*
 * Static helpers that pick a price from a quote model's fields. getGreekPrice takes ls, falling
 * back to st and then ps. When mode is true it prefers bid and ask quotes that are newer than that
 * base. getSettlementPrice takes st, else ps.
 */
package CVS.dde;

import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

public class PriceUtil {
    private PriceUtil()
    {
    }

    public static final double getGreekPrice(QuoteModel qdat, boolean mode)
    {
        double result = Double.NaN;
        double ask = Double.NaN;
        double bid = Double.NaN;
        try
        {
            result = qdat.getValueFor("ls");
            long resultAge = qdat.getTimestamp("lsts");
            // The age follows whichever field supplied the price, so the bid and ask check below
            // compares against that field's timestamp.
            if (Double.isNaN(result))
            {
                result = qdat.getValueFor("st");
                resultAge = qdat.getTimestamp("stts");
            }
            if (Double.isNaN(result))
            {
                result = qdat.getValueFor("ps");
                resultAge = qdat.getTimestamp("psts");
            }
            if (!mode)
                return result;

            ask = Double.NaN;
            bid = Double.NaN;
            long askAge = qdat.getTimestamp("akts");
            long bidAge = qdat.getTimestamp("bdts");
            // Only quotes strictly newer than the base count. For example, base age 100, ask age
            // 120 and bid age 90 keep just the ask.
            if ((askAge > resultAge) && !Double.isNaN(qdat.getValueFor("ak")))
                ask = qdat.getValueFor("ak");
            if ((bidAge > resultAge) && !Double.isNaN(qdat.getValueFor("bd")))
                bid = qdat.getValueFor("bd");
            if (Double.isNaN(ask) && Double.isNaN(bid))
                return result;
            else if (Double.isNaN(ask))
                return bid;
            else if (Double.isNaN(bid))
                return ask;
        } catch (Throwable err) {
            // Any failure, including a null quote, is reported and returns the base price read so
            // far, which may be NaN.
            ErrorReporter.report(err, PriceUtil.class, "Excel - get price for greeks");
            return result;
        }
        // Reached only when both sides are set, giving their midpoint, e.g. ask 5.2 and bid 5.0
        // give 5.1.
        return (ask + bid) / 2;
    }

    public static final double getSettlementPrice(QuoteModel qdat)
    {
        double result = Double.NaN;
        try
        {
            result = qdat.getValueFor("st");
            if (Double.isNaN(result))
                result = qdat.getValueFor("ps");
        } catch (Throwable err) {
            ErrorReporter.report(err, PriceUtil.class, "Excel - get settlement for greeks");
        }
        return result;
    }
}
