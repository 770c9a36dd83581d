package CVS.chart.provider;

import CVS.quotes.DailyBarRecord;
import CVS.quotes.ReportBarReader;
import CVS.quotes.BarType2;
import CVS.quotes.MdpBase;
import CVS.quotes.IntervalSource;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;

/**
 * Requests data from CVS, presented in a form suitable for chart displays.
 */
public interface ChartsDataSource extends MdpBase {

    /**
     * Generate a request id.
     */
    public String generateRequestId(Contract contract);

    /**
     * Request data for the chart.
     */
    public ReportBarReader requestData(String requestId,
                                   Contract contract,
                                   BarType2 barType,
                                   int duration,
                                   RangeUnit rangeType,
                                   long range,
                                   RefreshMode streamMode);

    /**
     * Request data for the chart, with alignment options.
     */
    public ReportBarReader requestDataWithAlignment(String requestId,
                                   Contract contract,
                                   BarType2 barType,
                                   int duration,
                                   RangeUnit rangeType,
                                   long range,
                                   RefreshMode streamMode,
                                   boolean floorToMidnight,
                                   boolean normalizeStartTime,
                                   int intradayStartTimeToleranceMinutes);

    /**
     * Request data for the chart, with continuation options.
     */
    public ReportBarReader requestDataWithContinuation(String requestId,
                                   Contract contract,
                                   BarType2 barType,
                                   int duration,
                                   RangeUnit rangeType,
                                   long range,
                                   RefreshMode streamMode,
                                   boolean intraday,
                                   int intradayStartTimeToleranceMinutes,
                                   FutureMonthCode month,
                                   boolean periodContinuous,
                                   Boolean stitchOverride);

    /**
     * Request the bar data for the chart.
     *
     * @return currentPointResult
     */
    public DailyBarRecord requestBarData(Contract contract, BarType2 barType, int duration, RangeUnit rangeType, long range,RefreshMode streamMode,boolean calculateStartPointAtTop);

    /**
     * Request the bar data for the chart, with alignment options.
     *
     * @return currentPointResult
     */
    public DailyBarRecord requestBarDataWithAlignment(Contract contract,
                                         BarType2 barType,
                                         int duration,
                                         RangeUnit rangeType,
                                         long range,
                                         RefreshMode streamMode,
                                         boolean calculateStartPointAtTop,
                                         boolean floorToMidnight,
                                         boolean normalizeStartTime,
                                         int intradayStartTimeToleranceMinutes);

    /**
     * Request the bar data for the chart, with continuation options.
     */
    public DailyBarRecord requestBarDataWithContinuation(Contract contract,
                                                             BarType2 barType,
                                                             int duration,
                                                             RangeUnit rangeType,
                                                             long range,
                                                             RefreshMode streamMode,
                                                             boolean calculateStartPointAtTop,
                                                             boolean intraday,
                                                             int intradayStartTimeToleranceMinutes,
                                                             FutureMonthCode month,
                                                             boolean periodContinuous,
                                                             Boolean stitchOverride);


    /**
     * Request PF data.
     *
     * @return IntervalSource
     */
    public IntervalSource requestPFData(String requestId, Contract contract, double atrMultiplier, int rangeValue, RefreshMode streamMode);

}
