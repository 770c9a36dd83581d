/*
 * Routes PriceFormula calls to VolatilityEstimator.closerToTargetVolatility, so the series
 * estimators can call back into the settlement volatility provider.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

import java.util.Objects;

class VolatilityBridge
    implements PriceFormula
{

    VolatilityBridge(VolatilityEstimator iVolatilityEstimator)
    {
        super();
        Objects.requireNonNull(iVolatilityEstimator);
        m_That = iVolatilityEstimator;
    }

    @Override
    public double calculate(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        return m_That.closerToTargetVolatility(iOptionsContract, point, iResultBox, iLogBuffer);
    }

    final VolatilityEstimator m_That;
}
