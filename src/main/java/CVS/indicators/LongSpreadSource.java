/*
 * Adapts UpDownVolumeStudy.computeLongSpread to ValueFunction so the long EMA can read the
 * long-window volume spread for each item.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

public class LongSpreadSource
        implements ValueFunction {
    final UpDownVolumeStudy owner;

    public LongSpreadSource(UpDownVolumeStudy upDownVolumeStudy) {
        owner = upDownVolumeStudy;
    }

    @Override
    public double value(Object obj) {
        return owner.computeLongSpread(obj);
    }
}
