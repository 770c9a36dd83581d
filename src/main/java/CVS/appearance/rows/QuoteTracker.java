/*
 * Decides, per underlying name, which price field of a quote is shown, and formats that price, its
 * change and its timestamp. updateQuote receives the names of the fields in each update and
 * creates or adjusts the entry for the quote's underlying. getPrice, getChange and the format
 * methods then read the field named by the entry's kind. Quotes that share an underlying share one
 * entry. A quote that is not trading bypasses the entries and uses its "st" fields.
 */
package CVS.appearance.rows;

import CVS.collections.ObjectListView;
import CVS.contract.PriceCodec;
import CVS.contract.TimeBasis;
import CVS.quotes.QuoteModel;
import CVS.util.DateTime;

import java.util.Hashtable;

public class QuoteTracker
{
    /**
     * Field names that updateQuote matches against the update's parameter list.
     */
    private static String typeAk = "ak"; //$NON-NLS-1$
    private static String typeBd = "bd"; //$NON-NLS-1$
    private static String typeLs = "ls"; //$NON-NLS-1$
    private static String typePs = "ps"; //$NON-NLS-1$

    /**
     * Maps an underlying name to its QuoteEntry. The create methods replace entries whole, and
     * updateQuote changes them in place.
     */
    private Hashtable entries = new Hashtable();
    private DateTime formatter = new DateTime();

    /**
     * Reads the field named by the entry's kind, so a "ps" kind gives the "ps" value. A trading
     * quote with no entry yet gives NaN.
     */
    public double getPrice(QuoteModel quote)
    {
        if (quote.isTrading())
        {
            QuoteEntry entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());

            if (entry == null)
                return Double.NaN;

            return quote.getValueFor(entry.kind);
        }
        else
            return quote.getValueFor("st"); //$NON-NLS-1$
    }

    /**
     * Returns the shown price minus the "ps" value, times 100, so 99.25 against 99.10 gives about
     * 15.0. NaN comes back when there is no entry or either value is NaN. A quote that is not
     * trading always gives 0.0.
     */
    public double getChange(QuoteModel quote)
    {
        if (quote.isTrading())
        {
            QuoteEntry entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());

            if (entry == null)
                return Double.NaN;

            double price = quote.getValueFor(entry.kind);
            double settle_price = quote.getValueFor("ps"); //$NON-NLS-1$

            if (Double.isNaN(settle_price))
                return Double.NaN;
            return (price - settle_price) * 100.0;
        }
        return 0.0;
    }

    /**
     * Returns null for a trading quote with no entry or no price. The "ls" kind gets no suffix,
     * and a quote that is not trading shows its "st" text without a suffix.
     */
    public synchronized String formatPriceWithKind(QuoteModel quote)
    {
        if (quote.isTrading())
        {
            QuoteEntry entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());

            if (entry == null)
                return null;

            Double price = getPrice(quote);
            if (Double.isNaN(price.doubleValue()))
                return null;
            String formatted = PriceCodec.formatValue('4', price);

            // Suffix marks which price kind is shown
            if (entry.kind.equals("ps")) //$NON-NLS-1$
                formatted = formatted + "P"; //$NON-NLS-1$
            else if (entry.kind.equals("ak")) //$NON-NLS-1$
                formatted = formatted + "A"; //$NON-NLS-1$
            else if (entry.kind.equals("bd")) //$NON-NLS-1$
                formatted = formatted + "B"; //$NON-NLS-1$

            return formatted;
        }
        else
            return quote.getText("st"); //$NON-NLS-1$
    }

    /**
     * Each of the kinds "ps", "ak" and "bd" reads its own timestamp field, and every other kind,
     * including "ls", reads "ts". The shared formatter is reset on each call, so calls must stay
     * under this lock.
     */
    public synchronized String formatTimestamp(QuoteModel quote, TimeBasis timeBasis)
    {
        Long timestamp = Long.valueOf(0L);

        if (quote.isTrading())
        {
            QuoteEntry entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());

            if (entry == null)
                return null;

            Double price = getPrice(quote);
            if (Double.isNaN(price.doubleValue()))
                return null;

            if (entry.kind.equals("ps")) //$NON-NLS-1$
                timestamp = quote.getTimestampIn("psts", timeBasis); //$NON-NLS-1$
            else if (entry.kind.equals("ak")) //$NON-NLS-1$
                timestamp = quote.getTimestampIn("akts", timeBasis); //$NON-NLS-1$
            else if (entry.kind.equals("bd")) //$NON-NLS-1$
                timestamp = quote.getTimestampIn("bdts", timeBasis); //$NON-NLS-1$
            else
                timestamp = quote.getTimestampIn("ts", timeBasis); //$NON-NLS-1$
        }
        else
            timestamp = quote.getTimestampIn("stts", timeBasis); //$NON-NLS-1$

        formatter.setMillis(timestamp.longValue());
        return formatter.getTimeString().toUpperCase();
    }

    /**
     * Unlike the other formatters, this needs an entry even when the quote is not trading, in
     * which case getChange yields 0.0. The formatted text must have at least two characters for
     * the trim below.
     */
    public synchronized String formatChange(QuoteModel quote)
    {
        QuoteEntry entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());

        if (entry == null)
            return null;

        Double change = getChange(quote);
        if (Double.isNaN(change.doubleValue()))
            return null;
        String text = ""; //$NON-NLS-1$

        if (change > 0.0)
            text = "+" + PriceCodec.formatValue('4', change); //$NON-NLS-1$
        else
            text = PriceCodec.formatValue('4', change);

        // Drops the last two characters of the formatted value
        return text.substring(0, text.length() - 2);
    }

    // Keeps the shown price kind on the field that changed, preferring last, then ask, then bid
    public synchronized void updateQuote(QuoteModel quote, ObjectListView parms)
    {
        // parms names the fields carried by this update, and a field counts only when it is named
        // there and its current value is not NaN. When no named field counts, a named "ps"
        // rebuilds the entry through createPlainEntry. Otherwise a named ls, ak or bd rebuilds it
        // with kind "ls", which turns into "ps" when ls is NaN. An update naming none of these
        // leaves the entry as it is.
        double akRate = quote.getValueFor("ak"); //$NON-NLS-1$
        double bdRate = quote.getValueFor("bd"); //$NON-NLS-1$
        double lsRate = quote.getValueFor("ls"); //$NON-NLS-1$
        String s = typeLs;
        String kind;

        QuoteEntry entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());
        // A first update for an underlying builds its entry from the timestamps, so the branches
        // below always have an entry to compare against.
        if (entry == null)
        {
            createEntry(quote);
            entry = (QuoteEntry) entries.get(quote.getUnderlying().getName());
        }

        // Branches run from the most usable fields to the fewest. When several fields are usable,
        // the first of them in ls, ak, bd order whose value differs from the stored rate becomes
        // the kind; if none changed, the old kind stays. With stored ls 99.0 and ak 99.1, an
        // update naming ak, bd and ls with ls 99.0 and ak 99.2 picks "ak".
        if (parms.indexOf(typeAk) >= 0 &&
            !Double.isNaN(akRate) &&
            parms.indexOf(typeBd) >= 0 &&
            !Double.isNaN(bdRate) &&
            parms.indexOf(typeLs) >= 0 &&
            !Double.isNaN(lsRate))
        {
            if (!Double.isNaN(lsRate) && entry.lsRate != lsRate)
                kind = "ls"; //$NON-NLS-1$
            else if (!Double.isNaN(akRate) && entry.akRate != akRate)
                kind = "ak"; //$NON-NLS-1$
            else if (!Double.isNaN(bdRate) && entry.bdRate != bdRate)
                kind = "bd"; //$NON-NLS-1$
            else
                kind = entry.kind;

            // Every branch stores all three current rates, including fields not named in this
            // update, so the next comparison is against the latest values.
            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typeAk) >= 0 &&
                 !Double.isNaN(akRate) &&
                 parms.indexOf(typeBd) >= 0 &&
                 !Double.isNaN(bdRate))
        {
            if (!Double.isNaN(akRate) && entry.akRate != akRate)
                kind = "ak"; //$NON-NLS-1$
            else if (!Double.isNaN(bdRate) && entry.bdRate != bdRate)
                kind = "bd"; //$NON-NLS-1$
            else
                kind = entry.kind;

            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typeLs) >= 0 &&
                 !Double.isNaN(lsRate) &&
                 parms.indexOf(typeBd) >= 0 &&
                 !Double.isNaN(bdRate))
        {
            if (!Double.isNaN(lsRate) && entry.lsRate != lsRate)
                kind = "ls"; //$NON-NLS-1$
            else if (!Double.isNaN(bdRate) && entry.bdRate != bdRate)
                kind = "bd"; //$NON-NLS-1$
            else
                kind = entry.kind;

            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typeLs) >= 0 &&
                 !Double.isNaN(lsRate) &&
                 parms.indexOf(typeAk) >= 0 &&
                 !Double.isNaN(akRate))
        {
            if (!Double.isNaN(lsRate) && entry.lsRate != lsRate)
                kind = "ls"; //$NON-NLS-1$
            else if (!Double.isNaN(akRate) && entry.akRate != akRate)
                kind = "ak"; //$NON-NLS-1$
            else
                kind = entry.kind;

            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typeLs) >= 0 && !Double.isNaN(lsRate))
        {
            // With a single usable field, that field's kind is taken whether or not its value
            // changed.
            kind = "ls"; //$NON-NLS-1$
            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typeAk) >= 0 && !Double.isNaN(akRate))
        {
            kind = "ak"; //$NON-NLS-1$
            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typeBd) >= 0 && !Double.isNaN(bdRate))
        {
            kind = "bd"; //$NON-NLS-1$
            entry.akRate = akRate;
            entry.bdRate = bdRate;
            entry.lsRate = lsRate;
            entry.kind = kind;
        }
        else if (parms.indexOf(typePs) >= 0)
            createPlainEntry(quote);
        else if (parms.indexOf(typeAk) >= 0 ||
                 parms.indexOf(typeBd) >= 0 ||
                 parms.indexOf(typeLs) >= 0)
            createEntryWithKind(quote, "ls"); //$NON-NLS-1$
    }

    // Picks the initial kind from the most recently stamped field that has a value
    public synchronized void createEntry(QuoteModel quote)
    {
        // The latest of the lsts, akts and bdts stamps chooses the first candidate, and ties
        // favour ls, then ak. If that field's value is NaN, the later of the other two is tried.
        // Failing that, the last one is taken without a NaN check.
        QuoteEntry entry = new QuoteEntry(this);
        Long lsTime = quote.getTimestamp("lsts"); //$NON-NLS-1$
        Long akTime = quote.getTimestamp("akts"); //$NON-NLS-1$
        Long bdTime = quote.getTimestamp("bdts"); //$NON-NLS-1$
        Double lsValue = quote.getValueFor("ls"); //$NON-NLS-1$
        Double akValue = quote.getValueFor("ak"); //$NON-NLS-1$
        Double bdValue = quote.getValueFor("bd"); //$NON-NLS-1$

        entry.akRate = akValue.doubleValue();
        entry.bdRate = bdValue.doubleValue();
        entry.lsRate = lsValue.doubleValue();

        // Stamps lsts 100, akts 200 and bdts 150 with ak NaN fall through to bd, because 150 is
        // later than 100 and bd has a value.
        if (lsTime.longValue() >= akTime.longValue() && lsTime.longValue() >= bdTime.longValue())
        {
            if (!Double.isNaN(lsValue.doubleValue()))
                entry.kind = "ls"; //$NON-NLS-1$
            else if (akTime.longValue() >= bdTime.longValue())
            {
                if (!Double.isNaN(akValue.doubleValue()))
                    entry.kind = "ak"; //$NON-NLS-1$
                else
                    entry.kind = "bd"; //$NON-NLS-1$
            }
            else
            {
                if (!Double.isNaN(bdValue.doubleValue()))
                    entry.kind = "bd"; //$NON-NLS-1$
                else
                    entry.kind = "ak"; //$NON-NLS-1$
            }
        }
        else if (akTime.longValue() >= lsTime.longValue() && akTime.longValue() >= bdTime.longValue())
        {
            if (!Double.isNaN(akValue.doubleValue()))
                entry.kind = "ak"; //$NON-NLS-1$
            else if (lsTime.longValue() >= bdTime.longValue())
            {
                if (!Double.isNaN(lsValue.doubleValue()))
                    entry.kind = "ls"; //$NON-NLS-1$
                else
                    entry.kind = "bd"; //$NON-NLS-1$
            }
            else
            {
                if (!Double.isNaN(bdValue.doubleValue()))
                    entry.kind = "bd"; //$NON-NLS-1$
                else
                    entry.kind = "ls"; //$NON-NLS-1$
            }
        }
        else
        {
            if (!Double.isNaN(bdValue.doubleValue()))
                entry.kind = "bd"; //$NON-NLS-1$
            else if (akTime.longValue() > lsTime.longValue())
            {
                if (!Double.isNaN(akValue.doubleValue()))
                    entry.kind = "ak"; //$NON-NLS-1$
                else
                    entry.kind = "ls"; //$NON-NLS-1$
            }
            else
            {
                if (!Double.isNaN(lsValue.doubleValue()))
                    entry.kind = "ls"; //$NON-NLS-1$
                else
                    entry.kind = "ak"; //$NON-NLS-1$
            }
        }
        // The entry is stored before getPrice so that the lookup finds it. If the chosen field
        // still gives no price, the kind becomes "ps". For a quote that is not trading, this tests
        // the "st" value instead.
        entries.put(quote.getUnderlying().getName(), entry);
        Double price = getPrice(quote);

        if (Double.isNaN(price.doubleValue()))
            entry.kind = "ps"; //$NON-NLS-1$
    }

    /**
     * Used when an update names "ps" but no usable price field. The entry shows ls when ls has a
     * value and "ps" otherwise.
     */
    public synchronized void createPlainEntry(QuoteModel quote)
    {
        QuoteEntry entry = new QuoteEntry(this);

        entry.akRate = quote.getValueFor("ak"); //$NON-NLS-1$
        entry.bdRate = quote.getValueFor("bd"); //$NON-NLS-1$
        entry.lsRate = quote.getValueFor("ls"); //$NON-NLS-1$

        if (!Double.isNaN(entry.lsRate))
            entry.kind = "ls"; //$NON-NLS-1$
        else
            entry.kind = "ps"; //$NON-NLS-1$
        entries.put(quote.getUnderlying().getName(), entry);
    }

    /**
     * Only the "ls" kind falls back to "ps" when its value is NaN, and that check ignores case.
     * Any other kind is kept even if its value is NaN.
     */
    public synchronized void createEntryWithKind(QuoteModel quote, String kind)
    {
        QuoteEntry entry = new QuoteEntry(this);

        entry.akRate = quote.getValueFor("ak"); //$NON-NLS-1$
        entry.bdRate = quote.getValueFor("bd"); //$NON-NLS-1$
        entry.lsRate = quote.getValueFor("ls"); //$NON-NLS-1$
        entry.kind = kind;

        if (kind.equalsIgnoreCase("ls") && Double.isNaN(entry.lsRate)) //$NON-NLS-1$
            entry.kind = "ps"; //$NON-NLS-1$
        entries.put(quote.getUnderlying().getName(), entry);
    }
}
