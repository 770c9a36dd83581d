/*
 * Connects a VolumeWeightedAverage to function evaluation: computeValue passes the currency
 * object, argument 0 unchanged, and argument 1 evaluated as an int for that currency.
 */
package CVS.chart;

import CVS.indicators2.VolumeWeightedAverage;

//==============================================================================
class VolumeWeightedAdapter extends FunctionEvaluator
{
    final VolumeWeightedAverage average;

    VolumeWeightedAdapter(VolumeWeightedAverage average)
    {
        super();

        this.average = average;
    }

    //----------------------------------------------------
    @Override
    public double computeValue(Object currency)
    {
        return this.average.compute(
            currency,
            this.getArgument(0),
            this.evaluateInt(1, currency));
    }
}
// EOF
