package CVS.chart.provider;

import CVS.quotes.CurrentPointResult;
import CVS.quotes.ChartResult;
import CVS.quotes.BarType;
import CVS.quotes.MdpBase;
import CVS.quotes.PFChartResult;
import CVS.quotes.RangeType;
import CVS.quotes.StreamMode;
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
    public ChartResult requestData(String requestId,
                                   Contract contract,
                                   BarType barType,
                                   int duration,
                                   RangeType rangeType,
                                   long range,
                                   StreamMode streamMode);

    /**
     * Request data for the chart, with alignment options.
     */
    public ChartResult requestDataWithAlignment(String requestId,
                                   Contract contract,
                                   BarType barType,
                                   int duration,
                                   RangeType rangeType,
                                   long range,
                                   StreamMode streamMode,
                                   boolean floorToMidnight,
                                   boolean normalizeStartTime,
                                   int intradayStartTimeToleranceMinutes);

    /**
     * Request data for the chart, with continuation options.
     */
    public ChartResult requestDataWithContinuation(String requestId,
                                   Contract contract,
                                   BarType barType,
                                   int duration,
                                   RangeType rangeType,
                                   long range,
                                   StreamMode streamMode,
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
    public CurrentPointResult requestBarData(Contract contract, BarType barType, int duration, RangeType rangeType, long range,StreamMode streamMode,boolean calculateStartPointAtTop);

    /**
     * Request the bar data for the chart, with alignment options.
     *
     * @return currentPointResult
     */
    public CurrentPointResult requestBarDataWithAlignment(Contract contract,
                                         BarType barType,
                                         int duration,
                                         RangeType rangeType,
                                         long range,
                                         StreamMode streamMode,
                                         boolean calculateStartPointAtTop,
                                         boolean floorToMidnight,
                                         boolean normalizeStartTime,
                                         int intradayStartTimeToleranceMinutes);

    /**
     * Request the bar data for the chart, with continuation options.
     */
    public CurrentPointResult requestBarDataWithContinuation(Contract contract,
                                                             BarType barType,
                                                             int duration,
                                                             RangeType rangeType,
                                                             long range,
                                                             StreamMode streamMode,
                                                             boolean calculateStartPointAtTop,
                                                             boolean intraday,
                                                             int intradayStartTimeToleranceMinutes,
                                                             FutureMonthCode month,
                                                             boolean periodContinuous,
                                                             Boolean stitchOverride);


    /**
     * Request PF data.
     *
     * @return PFChartResult
     */
    public PFChartResult requestPFData(String requestId, Contract contract, double atrMultiplier, int rangeValue, StreamMode streamMode);

}
