/*
 * Computes each value by handing the wrapped deviation argument 0 and the integer evaluated from
 * argument 1.
 */
package CVS.chart;

class StandardDeviationAdapter extends FunctionEvaluator {
    final CVS.indicators2.StandardDeviation deviation;
    StandardDeviationAdapter(CVS.indicators2.StandardDeviation deviation) {
        this.deviation = deviation;
    }

    @Override
    public double computeValue(Object tracker) {
        return deviation.stdDev(tracker, getArgument(0), evaluateInt(1, tracker));
    }

}
