/*
 * Reads the period and position counts of one report node. getPeriodCount cuts the year, month or
 * day out of the d attribute at fixed character positions and strips leading zeros.
 * getPositionCount maps each position category to a short attribute holding a long. A missing
 * value reads as 0. Exceptions, such as a d string too short to slice or non-numeric text, are
 * reported and also yield 0.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class CotBarData
implements ReportCounter {
    private XmlNode node;

    /**
     * A null source fails at once; the source is not stored.
     */
    public CotBarData(XmlQuoteSource xmlQuoteSource, XmlNode xmlNode) {
        if (xmlQuoteSource == null) 
        {
            throw new NullPointerException();
        }
        this.node = xmlNode;
    }

    @Override
    public int getPeriodCount(TradingPeriod p) 
    {
        try 
        {
            String s;
            int start = -1;
            int end = -1;
            // All three periods read the same d attribute and differ only in the slice: characters
            // 0-4, 4-6 or 6-8. The day therefore needs d to hold at least eight characters, or
            // substring throws.
            switch (p) {
                case TRADING_YEAR: {
                    s = "d";
                    start = 0;
                    end = 4;
                    break;
                }
                case TRADING_MONTH: {
                    s = "d";
                    start = 4;
                    end = 6;
                    break;
                }
                case TRADING_DAY: {
                    s = "d";
                    start = 6;
                    end = 8;
                    break;
                }
                // A period other than the three handled here returns 0 without reading the node.
                default: {
                    return 0;
                }
            }
            String zeroString = this.node == null ? null : this.node.getAttribute(s);
            if (zeroString != null) {
                // Every switch case that reaches this point sets both bounds, so the slice is
                // always taken.
                if (start >= 0 && end >= 0) {
                    zeroString = zeroString.substring(start, end);
                }
                // strip leading zeros, keeping a single "0" when every digit is zero
                int lastZero = -1;
                int index = 0;
                // lastZero ends on the index of the last leading zero, or stays -1 when the first
                // character is not a zero.
                while (index < zeroString.length() && zeroString.charAt(index) == '0') {
                    lastZero = index++;
                }
                if (lastZero >= 0) {
                    // Example: slice "07" gives lastZero 0 and becomes "7". Slice "00" gives
                    // lastZero 1, which equals the length minus one, so it becomes "0" rather than
                    // an empty string.
                    zeroString = lastZero == zeroString.length() - 1 ? "0" : zeroString.substring(lastZero + 1);
                }
            }
            // A missing d attribute ends here as 0.
            if (zeroString == null || zeroString.length() == 0) return 0;
            return Integer.parseInt(zeroString);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "volume bar data - parse int field " + p);
        }
        return 0;
    }

    @Override
    public long getPositionCount(PositionField p) 
    {
        try 
        {
            String s;
            switch (p) 
            {
                case OPEN_INTEREST: 
                {
                    s = "oi"; 
                    break;
                }
                case PRODUCER_MERCHANT_PROCESSOR_USER_LONG: 
                {
                    s = "pmpul";
                    break;
                }
                case PRODUCER_MERCHANT_PROCESSOR_USER_SHORT: 
                {
                    s = "pmpus";
                    break;
                }
                case SWAP_DEALERS_LONG: 
                {
                    s = "sdl";
                    break;
                }
                case SWAP_DEALERS_SHORT: 
                {
                    s = "sds";
                    break;
                }
                case SWAP_DEALERS_SPREADING: 
                {
                    s = "sdp";
                    break;
                }
                case MANAGED_MONEY_LONG: 
                {
                    s = "mml";
                    break;
                }
                case MANAGED_MONEY_SHORT: 
                {
                    s = "mms";
                    break;
                }
                case MANAGED_MONEY_SPREADING: 
                {
                    s = "mmp";
                    break;
                }
                case OTHER_REPORTABLES_LONG: 
                {
                    s = "orl";
                    break;
                }
                case OTHER_REPORTABLES_SHORT: 
                {
                    s = "ors";
                    break;
                }
                case OTHER_REPORTABLES_SPREADING: 
                {
                    s = "orp";
                    break;
                }
                case NONREPORTABLE_POSITIONS_LONG: 
                {
                    s = "npl";
                    break;
                }
                case NONREPORTABLE_POSITIONS_SHORT: 
                {
                    s = "nps";
                    break;
                }
                // A position field without a mapped attribute returns 0 without reading the node.
                default: 
                {
                    return 0L;
                }
            }
            String valueAsText = this.node == null ? null : this.node.getAttribute(s);
            if (valueAsText == null) return 0L;
            // An empty attribute is checked explicitly and gives 0 without a report, rather than
            // failing in parseLong.
            if (valueAsText.length() == 0) return 0L;
            return Long.parseLong(valueAsText);
        }
        catch (Throwable e) 
        {
            ErrorReporter.report(e, this.getClass(), "cot bar data - parse long field " + p);
        }
        return 0L;
    }
}
