package CVS.chart.provider;

import CVS.quotes.CurrentPointResult;
import CVS.quotes.ChartResult;
import CVS.quotes.BarType;
import CVS.quotes.RangeType;
import CVS.quotes.StreamMode;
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
    public ChartResult requestArithmeticSpreadData(String requestId,
                                   FormulaInstrument formulaInstrument,
                                   BarType barType,
                                   int period,
                                   RangeType rangeType,
                                   long range,
                                   StreamMode streamMode,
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
    public CurrentPointResult requestArithmeticSpreadBarData(FormulaInstrument formulaInstrument,
                                         BarType barType,
                                         int period,
                                         RangeType rangeType,
                                         long range,
                                         StreamMode streamMode,
                                         boolean calculateStartPointAtTop,
                                         boolean normalizeAlignment,
                                         int normalizeStartTimeEpsilonMinutes,
                                         FutureMonthCode[] idealTransition,
                                         boolean periodContinuous,
                                         Boolean stitchCycles);

}
