/*
 * Connects a SumAggregate to function evaluation: computeValue passes the currency object,
 * argument 0 unchanged, and argument 1 evaluated as an int for that currency.
 */
package CVS.chart;

import CVS.indicators2.SumAggregate;

//==============================================================================
class MetricAdapter extends FunctionEvaluator
{
    final SumAggregate aggregate;

    MetricAdapter(SumAggregate aggregate)
    {
        super();

        this.aggregate = aggregate;
    }

    //----------------------------------------------------
    @Override
    public double computeValue(Object currency)
    {
        return this.aggregate.compute(
            currency,
            this.getArgument(0),
            this.evaluateInt(1, currency));
    }
}
// EOF
