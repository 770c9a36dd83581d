/*
 * Implements both chart data interfaces as a stateless singleton that forwards each request to the
 * customer handler looked up through ServiceLocator. Arguments are passed on in the order
 * received, and nothing is cached or transformed. Each method catches any Throwable, reports it
 * with a message naming the request, and returns null, so callers must treat null as a failed
 * request rather than expect an exception.
 */
package CVS.chart.provider;

import CVS.quotes.BarType2;
import CVS.quotes.ReportBarReader;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.IntervalSource;
import CVS.quotes.RangeUnit;
import CVS.quotes.ServiceLocator;
import CVS.quotes.RefreshMode;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;

public class DefaultChartsDataProvider implements ChartsDataSource, SpreadDataSource {


    /**
     * volatile for the double-checked locking in getInstance; the class holds no other state, so
     * one instance serves every caller.
     */
    private static volatile DefaultChartsDataProvider instance = null;

    public static DefaultChartsDataProvider getInstance() {
        if (instance == null) {
            synchronized (DefaultChartsDataProvider.class) {
                if (instance == null) {
                    instance = new DefaultChartsDataProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the provider.
     */
    private DefaultChartsDataProvider() {
    }

    @Override
    public String generateRequestId(Contract contract) {
        String requestId = null;
        try {
            requestId = ServiceLocator.getInstance().getCustomerHandler().getLabel(contract);
        } catch (Throwable t) {
            // Errors are reported rather than rethrown, leaving requestId null.
            ErrorReporter.report(t, getClass(), "Charts Data Provider - generate request id");
        }
        return requestId;
    }

    @Override
    public ReportBarReader requestData(
            String requestId,
            Contract contract,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long rangeValue,
            RefreshMode streamMode) {
        ReportBarReader result = null;
        try {
            // The handler is looked up on each call rather than held in a field.
            result = ServiceLocator.getInstance().getCustomerHandler().requestChartByEvent(requestId, contract, barType, duration, rangeType, rangeValue,streamMode);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request data");
        }
        return result;
    }

    @Override
    public ReportBarReader requestDataWithAlignment(
            String requestId,
            Contract contract,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long rangeValue,
            RefreshMode streamMode,
            boolean floorToMidnight,
            boolean normalizeAlignment,
            int duplicateThreshold) {
        ReportBarReader result = null;
        try {
            // Parameter names differ from ChartsDataSource's, but Java binds arguments by
            // position, so the values arrive in the interface's order: floorToMidnight,
            // normalizeStartTime, then intradayStartTimeToleranceMinutes.
            result = ServiceLocator.getInstance().getCustomerHandler().requestChartWithFlags(requestId, contract, barType, duration, rangeType, rangeValue, streamMode, floorToMidnight, normalizeAlignment, duplicateThreshold);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request data with alignemnt");
        }
        return result;
    }

    @Override
    public ReportBarReader requestDataWithContinuation(
            String requestId,
            Contract contract,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long rangeValue,
            RefreshMode streamMode,
            boolean normalizeAlignment,
            int duplicateThreshold,
            FutureMonthCode futureMonthCode,
            boolean periodContinuous,
            Boolean useStitchCycles) {
        ReportBarReader result = null;
        try {
            // By position, normalizeAlignment and duplicateThreshold here receive the interface's
            // intraday and intradayStartTimeToleranceMinutes; a null useStitchCycles is forwarded
            // as is.
            result = ServiceLocator.getInstance().getCustomerHandler().requestChartWithOptions(requestId, contract, barType, duration, rangeType, rangeValue, streamMode, normalizeAlignment, duplicateThreshold, futureMonthCode, periodContinuous, useStitchCycles);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request data with continuation");
        }
        return result;
    }

    @Override
    public DailyBarRecord requestBarData(Contract contract, BarType2 barType, int duration, RangeUnit rangeType, long rangeValue, RefreshMode streamMode,boolean calculateStartPointAtTop) {
        DailyBarRecord result = null;
        try {
            // Returns a single DailyBarRecord rather than a reader; calculateStartPointAtTop is
            // forwarded as given.
            result = ServiceLocator.getInstance().getCustomerHandler().requestCrBar(contract, barType, duration, rangeType, rangeValue, streamMode, calculateStartPointAtTop);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request bar data");
        }
        return result;
    }

    @Override
    public DailyBarRecord requestBarDataWithAlignment(
            Contract contract,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long rangeValue,
            RefreshMode streamMode,
            boolean calculateStartPointAtTop,
            boolean adjustPrice,
            boolean adjustNanos,
            int adjustNanoThreshold) {
        DailyBarRecord result = null;
        try {
            // adjustPrice, adjustNanos and adjustNanoThreshold receive, by position, the
            // interface's floorToMidnight, normalizeStartTime and
            // intradayStartTimeToleranceMinutes.
            result = ServiceLocator.getInstance().getCustomerHandler().requestCrBarWithFlags(contract, barType, duration, rangeType, rangeValue, streamMode, calculateStartPointAtTop, adjustPrice, adjustNanos, adjustNanoThreshold);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request bar data with alignment");
        }
        return result;
    }

    @Override
    public DailyBarRecord requestBarDataWithContinuation(
            Contract contract,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long rangeValue,
            RefreshMode streamMode,
            boolean calculateStartPointAtTop,
            boolean adjustNanos,
            int adjustNanoThreshold,
            FutureMonthCode futureMonthCode,
            boolean periodContinuous,
            Boolean useStitchCycles) {
        DailyBarRecord result = null;
        try {
            // adjustNanos and adjustNanoThreshold receive, by position, the interface's intraday
            // and intradayStartTimeToleranceMinutes; the Boolean stitch option may be null and is
            // forwarded as is.
            result = ServiceLocator.getInstance().getCustomerHandler().requestCrBarWithOptions(contract, barType, duration, rangeType, rangeValue, streamMode, calculateStartPointAtTop, adjustNanos, adjustNanoThreshold, futureMonthCode, periodContinuous, useStitchCycles);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request bar data with continuation");
        }
        return result;
    }

    @Override
    public IntervalSource requestPFData(String requestId, Contract contract, double boxSize, int numBars, RefreshMode streamMode) {
        IntervalSource result = null;
        try {
            // boxSize and numBars receive, by position, the interface's atrMultiplier and
            // rangeValue.
            result = ServiceLocator.getInstance().getCustomerHandler().requestPriceFrame(requestId, contract, boxSize, numBars,streamMode);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Charts Data Provider - request PF data");
        }
        return result;
    }

    // spread
    @Override
    public ReportBarReader requestArithmeticSpreadData(
            String requestId,
            FormulaInstrument formulaInstrument,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long rangeValue,
            RefreshMode streamMode,
            boolean normalizedAlignment,
            int duplicateThreshold,
            FutureMonthCode[] futureMonthCodes,
            boolean periodContinuous,
            Boolean useStitchCycles) {
        ReportBarReader result = null;
        try {
            // Takes a FormulaInstrument and an array of FutureMonthCode instead of a Contract and
            // a single month; both are forwarded unchanged, and failures return null like the
            // single-contract requests.
            result = ServiceLocator.getInstance().getCustomerHandler().requestFormulaChart(requestId, formulaInstrument, barType, duration, rangeType, rangeValue, streamMode, normalizedAlignment, duplicateThreshold, futureMonthCodes, periodContinuous, useStitchCycles);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "DefaultChartsDataProvider - request data for arithmetic spread with continuation");
        }
        return result;
    }

    @Override
    public DailyBarRecord requestArithmeticSpreadBarData(
            FormulaInstrument formulaInstrument,
            BarType2 barType,
            int duration,
            RangeUnit rangeType,
            long range,
            RefreshMode streamMode,
            boolean calculateStartPointAtTop,
            boolean adjustNanos,
            int adjustNanoThreshold,
            FutureMonthCode[] futureMonthCodes,
            boolean periodContinuous,
            Boolean useStitchCycles) {
        DailyBarRecord result = null;
        try {
            // Spread counterpart of requestBarDataWithContinuation: same argument order, with the
            // instrument and month-code array in place of the contract and single month.
            result = ServiceLocator.getInstance().getCustomerHandler().requestCrBarForUnit(formulaInstrument, barType, duration, rangeType, range, streamMode, calculateStartPointAtTop, adjustNanos, adjustNanoThreshold, futureMonthCodes, periodContinuous, useStitchCycles);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "DefaultChartsDataProvider - request bar data for arithmetic spread with continuation");
        }
        return result;
    }

}
