/*
 * Connects T3Average.t3 to function evaluation: it passes the currency, argument 0 unchanged,
 * argument 1 evaluated as an int and argument 2 evaluated as a double.
 */
package CVS.chart;

import CVS.indicators2.T3Average;

//==============================================================================
class ThreeArgAdapter extends FunctionEvaluator
{
    final T3Average average;

    ThreeArgAdapter(T3Average average)
    {
        super();

        this.average = average;
    }

    //----------------------------------------------------
    @Override
    public double computeValue(Object currency)
    {
        return this.average.t3(
            currency,
            this.getArgument(0),
            this.evaluateInt(1, currency),
            this.evaluate(2, currency));
    }
}
// EOF
