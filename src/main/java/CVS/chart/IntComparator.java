/*
 * Orders Integer objects by numeric value for the chart code's ObjectComparator-based sorting.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

class IntComparator implements ObjectComparator {

    public int compareIntegers(Integer a, Integer b) {
        return Integer.compare(a, b);
    }

    @Override
    public int compare(Object objA, Object objB) {
        // Arguments that are not Integer throw ClassCastException.
        return this.compareIntegers((Integer)objA, (Integer)objB);
    }
    
}
