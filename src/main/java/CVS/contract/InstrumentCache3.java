/*
 * Builds and caches one Instrument per option name by merging the properties of a strategy's legs.
 * getInstrument returns the cached Instrument when the name is present and otherwise builds and
 * stores one, so later calls with the same name ignore their other arguments. The build takes time
 * zone and precision from the first leg. Tick data comes from the TickSizeTable when every leg has
 * a record and from the legs themselves otherwise. Feed, halt, source, lifetime and note data are
 * combined across all legs. getPfiFlag reads one security's pfi flag from the same table.
 */
package CVS.contract;

import CVS.collections.ObjectListView;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * A quick cache for generated instruments.
 */
public class InstrumentCache3 {

    /** Retrieve the pfi flag for the input contract. */
    public static char getPfiFlag(Security contract2) {
        // A null argument, a missing record and any exception all yield a blank ' '.
        try {
            if (contract2 == null) {
                return ' ';
            }
            final TickSizeInfo tickinfo = TickSizeTable.getInstance().getTickSize(contract2);
            if (tickinfo == null) {
                return ' ';
            }
            return tickinfo.getPfi();
        } catch (Throwable th) {
            return ' ';
        }
    }

    // Instruments keyed by option name.
    private static Hashtable cache = new Hashtable();

    public static Instrument getInstrument(String optionName, String name, ObjectListView contracts) {
        // The cache is keyed only by option name, and no method in this class removes entries, so
        // a later call with a different name or contract list gets the first Instrument built.
        Instrument instrument = (Instrument)cache.get(optionName);
        if (instrument == null) {
            instrument = buildInstrument(optionName, name, contracts);
            cache.put(optionName, instrument);
        }
        return instrument;
    }

    private static Instrument buildInstrument(String optionName, String name2, ObjectListView contracts2) {

        // defaults, in case the list of contracts is empty
        String timeZone = null;
        byte precision = 0;

        // first contract in list is the master
        final Contract computedMaster = (Contract)contracts2.first();
        // With an empty list the time zone stays null and the precision stays 0.
        if (computedMaster != null) {
            timeZone = computedMaster.getTimeZoneId();
            precision = computedMaster.getInstrument().getPrecision();
        }

        // tick size data is used only if every leg has it
        final TickSizeTable ticksizeTable = TickSizeTable.getInstance();
        boolean hasTickSizes = false;

        // hasTickSizes ends true only when every leg has a record: the loop stops at the first leg
        // without one, and an empty list leaves it false.
        for (int i = 0; i < contracts2.size(); i++) {
            final Contract leg = (Contract)contracts2.get(i);
            hasTickSizes = ticksizeTable.getTickSize(leg.getInstrument()) != null;
            if (!hasTickSizes)
                break;
        }

        char pfi = ' ';
        double tickSize = Double.NaN;
        Money cur_factor = null;

        // The second leg is preferred for tick data, and the first is used when get(1) gives null.
        if (hasTickSizes) {
            // use second leg for tick data, if available
            Contract contract = (Contract)contracts2.get(1);
            if (contract == null)
                contract = (Contract)contracts2.first();
            final TickSizeInfo tickinfo = ticksizeTable.getTickSize(contract.getInstrument());
            // Whether option or futures values are taken depends only on the chosen leg.
            if (ContractFactory.getInstance().isOption(contract)) {
                pfi = tickinfo.getOpfi();
                tickSize = tickinfo.getOtickSize();
                cur_factor = tickinfo.getOcurrency();
            } else {
                pfi = tickinfo.getPfi();
                tickSize = tickinfo.getTickSize();
                cur_factor = tickinfo.getCurrency();
            }
        } else {
            // use second leg for tick data, if available
            Contract contract = null;
            // Without table data the chosen leg's own price symbol, tick size and currency are
            // used; an empty list keeps the blank pfi and a NaN tick size.
            if (contracts2.size() > 0) {
                contract = (Contract)contracts2.get(1);
                if (contract == null)
                    contract = (Contract)contracts2.first();
                pfi = contract.getPriceSymbol();
                tickSize = contract.getTickSize();
                cur_factor = contract.getCurrency();
            }
        }

        // With no currency found, the fallback is USD with a factor of 1.0.
        if (cur_factor == null){
            cur_factor = new Money(CurrencyCode.USD, 1.0);
        }

        // halted starts true and is ANDed, so the result is halted only if every leg is; active
        // and perpetual start false and are ORed. An empty list therefore gives a halted, inactive
        // instrument.
        boolean halted = true;
        boolean active = false;
        boolean perpetual = false;

        // Any delayed leg makes the matching feed delayed.
        QuoteMode quoteFeed = QuoteMode.REALTIME;
        QuoteMode tradeFeed = QuoteMode.REALTIME;

        BookTypeSet source = null;
        long maturity = 0L;
        long updateTime = 0L;

        // enumerate instruments and calculate cumulative pricing source
        final HashSet uniqueNotes1 = new HashSet(1);
        for (int i = 0; i < contracts2.size(); i++) {
            final Contract instrument = (Contract)contracts2.get(i);
            if (instrument != null) {
                halted = halted && instrument.getInstrument().isHalted();
                perpetual = perpetual || instrument.isPerpetual();
                if (instrument.getInstrument().getQuoteFeed() == QuoteMode.DELAYED)
                    quoteFeed = QuoteMode.DELAYED;
                if (instrument.getInstrument().getTradeFeed() == QuoteMode.DELAYED)
                    tradeFeed = QuoteMode.DELAYED;

                // take the intersect of the sources
                final BookTypeSet yourSource = instrument.getInstrument().getSource();
                // source starts from the first leg's set and is intersected with each later one;
                // once it is null it stays null.
                if (i == 0)
                    source = yourSource;
                else if (source != null)
                    source = BookTypeSet.intersect(source, yourSource);

                // Maturity and update time are maxima over the legs, e.g. lifetimes 10 and 20 give
                // 20.
                maturity = Math.max(maturity, instrument.getLifetime());
                active = active || instrument.getInstrument().isActive();
                updateTime = Math.max(updateTime, instrument.getInstrument().getUpdateTime());

                final String note = instrument.getInstrument().getNote();
                if (note != null)
                    uniqueNotes1.add(note);
            }
        }

        // Notes are deduplicated in the set before the icon factory combines them into one note.
        final String optionNote = ExchangesData.getInstance().getIconFactory().combineSessions(uniqueNotes1);
        final Instrument instrument = new Instrument(optionName,
                                                     name2, name2,
                                                     pfi, tickSize,
                                                     quoteFeed, tradeFeed,
                                                     maturity, active,
                                                     halted, source,
                                                     precision,
                                                     timeZone, cur_factor,
                                                     updateTime,
                                                     optionNote);

        // synchronize master contract and strategy
        if ((computedMaster != null) && (computedMaster.getInstrument().isDirty()))
            instrument.markDirty();

        return instrument;
    }
}
