/*
 * Orders strike values ascending with Double.compare. The editor argument is only null-checked and
 * then dropped.
 */
package CVS.order.session;

import CVS.util.ObjectComparator;

import java.util.Objects;

class StrikeComparator implements ObjectComparator {
	StrikeComparator(StrikePriceEditor editor) {
		Objects.requireNonNull(editor);
	}

    public int compareStrikes(Double a, Double b) {
        return Double.compare(a,b);
    }
 
    @Override
    public int compare(Object a, Object b) {
        return compareStrikes((Double)a, (Double)b);
    }
}
