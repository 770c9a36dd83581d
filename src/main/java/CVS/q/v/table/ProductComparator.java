/*
 * Orders PositionEntry keys by their toString text, which ProductTabs uses to lay out its tabs in
 * label order.
 */
package CVS.q.v.table;

import CVS.pricing.columns.PositionEntry;
import CVS.util.ObjectComparator;

import java.util.Objects;

class ProductComparator implements ObjectComparator
    {
        /**
         * The tab pane is only null-checked, never stored.
         */
        ProductComparator(ProductTabs p1)
        {
            Objects.requireNonNull(p1);
        }

        public int compareProducts(PositionEntry k1, PositionEntry k2)
        {
            // The same reference gives 0 at once; otherwise String.compareTo decides, so label
            // "A1" sorts before "B2".
            if (k1 == k2)
                return 0;
            else
                return (k1.toString()).compareTo(k2.toString());
        }

        public int compare(Object o1, Object o2)
        {
            return compareProducts( (PositionEntry)o1, (PositionEntry)o2 );
        }
    }
