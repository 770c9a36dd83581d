package CVS.chart.provider;

import CVS.quotes.DailyBarRecord;
import CVS.quotes.ReportBarReader;
import CVS.quotes.BarType2;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.FutureMonthCode;

/**
 * Requests spread data from CVS.
 */
public interface SpreadDataSource {

    /**
     * Generate a request id.
     */
    public String generateRequestId(Contract contract);

    /**
     * Request chart data for an arithmetic spread, with continuation options.
     */
    public ReportBarReader requestArithmeticSpreadData(String requestId,
                                   FormulaInstrument formulaInstrument,
                                   BarType2 barType,
                                   int period,
                                   RangeUnit rangeType,
                                   long range,
                                   RefreshMode streamMode,
                                   boolean normalizeAlignment,
                                   int normalizeStartTimeEpsilonMinutes,
                                   FutureMonthCode[] idealTransition,
                                   boolean periodContinuous,
                                   Boolean stitchCycles);


    /**
     * Request bar data for an arithmetic spread, with continuation options.
     *
     * @return currentPointResult
     */
    public DailyBarRecord requestArithmeticSpreadBarData(FormulaInstrument formulaInstrument,
                                         BarType2 barType,
                                         int period,
                                         RangeUnit rangeType,
                                         long range,
                                         RefreshMode streamMode,
                                         boolean calculateStartPointAtTop,
                                         boolean normalizeAlignment,
                                         int normalizeStartTimeEpsilonMinutes,
                                         FutureMonthCode[] idealTransition,
                                         boolean periodContinuous,
                                         Boolean stitchCycles);

}
