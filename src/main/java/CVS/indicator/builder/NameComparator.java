/*
 * Orders SeriesDescriptor2 or Indicator objects by getName, choosing the cast from o1's type;
 * objects of any other type compare as 0.
 */
package CVS.indicator.builder;

import CVS.chart.SeriesDescriptor2;
import CVS.util.ObjectComparator;

class NameComparator implements ObjectComparator {
    @Override
	public int compare(Object o1, Object o2) {
        try {
            if (o1 instanceof SeriesDescriptor2) {
                SeriesDescriptor2 m1 = (SeriesDescriptor2) o1;
                SeriesDescriptor2 m2 = (SeriesDescriptor2) o2;
                return m1.getName().compareTo(m2.getName());
            } else if (o1 instanceof Indicator) {
                Indicator m1 = (Indicator) o1;
                Indicator m2 = (Indicator) o2;
                return m1.getName().compareTo(m2.getName());
            }
        } catch (Throwable t) {
            // Any failure, such as an o2 of another type or a null name, makes the pair compare as
            // equal.
            return 0;
        }
        return 0;
    }
}
