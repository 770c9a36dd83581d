/*
 * Builds charts and bars for formula instruments by requesting each leg's data from the
 * HistoricalApi given at construction and combining the results with a SpreadBuilder. Each method
 * requests one reader or bar per leg into an array indexed like the legs, hands the legs back with
 * unlockLegs in a finally block, then passes the whole array to the builder. Chart methods release
 * every non-null leg reader after combining, whether or not combining succeeded; bar methods
 * release nothing. Failures are reported through ErrorReporter and give null.
 */
package app.spread;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;
import CVS.contract.LegSlot;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.HistoricalApi;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.util.ErrorReporter;

public class RequestSpreader extends LifecycleObject {

    private HistoricalApi source;

    private SpreadBuilder combiner;

    public RequestSpreader (HistoricalApi source) {
        this.source = source; combiner = new SpreadBuilder();
    }

    /**
     * After release, source is null, so a later request that reaches a leg fails inside its try,
     * is reported and returns null.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } else {
            combiner.release(); source = null;
        }
        super.release();
    }

    /**
     * Requests each leg with the start and end timestamps s and e. If a leg request throws, later
     * slots stay null. For example, with three legs and a failure on the second, only the first
     * reader exists; the legs are still unlocked, the first reader is released, and null is
     * returned after the error is reported.
     */
    public ReportBarReader spread(String id, FormulaInstrument formula, BarType2 type, int p, long s, long e, RefreshMode r) {
        ReportBarReader result = null;
        try {
            // loadPriceRecord runs before the try whose finally unlocks, so legs are unlocked only
            // when loading succeeded.
            ObjectListView ls = formula.loadPriceRecord();
            // The array length equals the leg count, so slot i belongs to leg i when the builder
            // reads it.
            ReportBarReader[] bs = new ReportBarReader[ls.size()];
            try {
                try {
                    for (int i = 0; i < ls.size(); i += 1) {
                        LegSlot leg = (LegSlot) ls.get(i);
                        bs[i] = source.requestChart(id, leg.getSecurity(), type, p, s, e, r);
                    }
                } finally {
                    // The legs from loadPriceRecord are handed back once every leg has been
                    // requested, or as soon as a request fails.
                    formula.unlockLegs(ls);
                }
                // Combining happens inside the outer try, before the finally releases the leg
                // readers, so the builder reads them before they are released.
                result = combiner.buildSpreadSeries(type, formula, bs);
            } finally {
                // Null slots, left by a failed request, are skipped.
                for (int i = 0; i < bs.length; i += 1) {
                    ReportBarReader b = bs[i];
                    if (b != null) {
                        b.release();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread for "+formula);
        }
        return result;
    }

    /**
     * Same flow as the timestamp overload, but each leg is requested by range unit u and start s
     * through requestChartByEvent.
     */
    public ReportBarReader spread(String id, FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r) {
        ReportBarReader result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            ReportBarReader[] bs = new ReportBarReader[ls.size()];
            try {
                try {
                    for (int i = 0; i < ls.size(); i += 1) {
                        LegSlot leg = (LegSlot) ls.get(i);
                        bs[i] = source.requestChartByEvent(id, leg.getSecurity(), type, p, u, s, r);
                    }
                } finally {
                    formula.unlockLegs(ls);
                }
                result = combiner.buildSpreadSeries(type, formula, bs);
            } finally {
                for (int i = 0; i < bs.length; i += 1) {
                    ReportBarReader b = bs[i];
                    if (b != null) {
                        b.release();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread for "+formula);
        }
        return result;
    }

    /**
     * Same flow, forwarding the three extra flags to requestChartWithFlags for every leg.
     */
    public ReportBarReader spread(String id, FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a, boolean b, int c) {
        ReportBarReader result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            ReportBarReader[] bs = new ReportBarReader[ls.size()];
            try {
                try {
                    for (int i = 0; i < ls.size(); i += 1) {
                        LegSlot leg = (LegSlot) ls.get(i);
                        bs[i] = source.requestChartWithFlags(id, leg.getSecurity(), type, p, u, s, r, a, b, c);
                    }
                } finally {
                    formula.unlockLegs(ls);
                }
                result = combiner.buildSpreadSeries(type, formula, bs);
            } finally {
                for (int i = 0; i < bs.length; i += 1) {
                    ReportBarReader z = bs[i];
                    if (z != null) {
                        z.release();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread for "+formula);
        }
        return result;
    }

    /**
     * Same flow, forwarding the one month code m to every leg through requestChartWithOptions,
     * with null as the last argument.
     */
    public ReportBarReader spread(String id, FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a, int c, FutureMonthCode m, boolean b) {
        ReportBarReader result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            ReportBarReader[] bs = new ReportBarReader[ls.size()];
            try {
                try {
                    for (int i = 0; i < ls.size(); i += 1) {
                        LegSlot leg = (LegSlot) ls.get(i);
                        bs[i] = source.requestChartWithOptions(id, leg.getSecurity(), type, p, u, s, r, a, c, m, b, null);
                    }
                } finally {
                    formula.unlockLegs(ls);
                }
                result = combiner.buildSpreadSeries(type, formula, bs);
            } finally {
                for (int i = 0; i < bs.length; i += 1) {
                    ReportBarReader z = bs[i];
                    if (z != null) {
                        z.release();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread for "+formula);
        }
        return result;
    }

    /**
     * Takes explicit contracts instead of the formula's legs and pairs contract i with month code
     * ms[i]; the formula is only passed to the builder.
     */
    public ReportBarReader spreadList(String id, ObjectList cs, FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a, int c, FutureMonthCode[] ms, boolean b) {
        ReportBarReader result = null;
        try {
            ReportBarReader[] bs = new ReportBarReader[cs.size()];
            try {
                // one month code per contract, otherwise no leg is requested
                if (ms.length == bs.length) {
                    for (int i = 0; i < cs.size(); i += 1) {
                        Contract contract = (Contract) cs.get(i);
                        bs[i] = source.requestChartWithOptions(id, contract, type, p, u, s, r, a, c, ms[i], b, null);
                    }
                }
                // The contract list is released right before combining; when the lengths differed,
                // the builder receives an all-null array.
                cs.release(); result = combiner.buildSpreadSeries(type, formula, bs);
            } finally {
                for (int i = 0; i < bs.length; i += 1) {
                    ReportBarReader y = bs[i];
                    if (y != null) {
                        y.release();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread for "+cs);
        }
        return result;
    }

    /**
     * Like spread, but each leg yields one DailyBarRecord through requestCrBar. The legs are
     * unlocked before combining, and the records are not released afterwards.
     */
    public DailyBarRecord spreadBars(FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a) {
        DailyBarRecord result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            DailyBarRecord[] bs = new DailyBarRecord[ls.size()];
            try {
                for (int i = 0; i < ls.size(); i += 1) {
                    LegSlot leg = (LegSlot) ls.get(i);
                    bs[i] = source.requestCrBar(leg.getSecurity(), type, p, u, s, r, a);
                }
            } finally {
                // Runs even when a leg request throws; the exception then skips buildSpreadBar and
                // is reported.
                formula.unlockLegs(ls);
            }
            result = combiner.buildSpreadBar(type, formula, bs);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread bar for "+formula);
        }
        return result;
    }

    /**
     * Same flow, forwarding three extra arguments to requestCrBarWithFlags.
     */
    public DailyBarRecord spreadBars(FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a, boolean b, boolean c, int d) {
        DailyBarRecord result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            DailyBarRecord[] bs = new DailyBarRecord[ls.size()];
            try {
                for (int i = 0; i < ls.size(); i += 1) {
                    LegSlot leg = (LegSlot) ls.get(i);
                    bs[i] = source.requestCrBarWithFlags(leg.getSecurity(), type, p, u, s, r, a, b, c, d);
                }
            } finally {
                formula.unlockLegs(ls);
            }
            result = combiner.buildSpreadBar(type, formula, bs);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread bar for "+formula);
        }
        return result;
    }

    /**
     * Same flow, forwarding the one month code m to every leg through requestCrBarWithOptions.
     */
    public DailyBarRecord spreadBars(FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a, boolean b, int c, FutureMonthCode m, boolean d) {
        DailyBarRecord result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            DailyBarRecord[] bs = new DailyBarRecord[ls.size()];
            try {
                for (int i = 0; i < ls.size(); i += 1) {
                    LegSlot leg = (LegSlot) ls.get(i);
                    bs[i] = source.requestCrBarWithOptions(leg.getSecurity(), type, p, u, s, r, a, b, c, m, d, null);
                }
            } finally {
                formula.unlockLegs(ls);
            }
            result = combiner.buildSpreadBar(type, formula, bs);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread bar for "+formula);
        }
        return result;
    }

    /**
     * Pairs leg i with month code ms[i]. buildSpreadBar is still called when no leg was requested,
     * receiving an all-null array.
     */
    public DailyBarRecord spreadBarList(FormulaInstrument formula, BarType2 type, int p, RangeUnit u, long s, RefreshMode r, boolean a, boolean b, int c, FutureMonthCode[] ms, boolean d) {
        DailyBarRecord result = null;
        try {
            ObjectListView ls = formula.loadPriceRecord();
            DailyBarRecord[] bs = new DailyBarRecord[ls.size()];
            try {
                // one month code per leg, otherwise no leg is requested
                if (ms.length == bs.length) {
                    for (int i = 0; i < ls.size(); i += 1) {
                        LegSlot leg = (LegSlot) ls.get(i);
                        bs[i] = source.requestCrBarWithOptions(leg.getSecurity(), type, p, u, s, r, a, b, c, ms[i], d, null);
                    }
                }
            } finally {
                formula.unlockLegs(ls);
            }
            result = combiner.buildSpreadBar(type, formula, bs);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "HIS - request spread bar for "+formula);
        }
        return result;
    }
}
