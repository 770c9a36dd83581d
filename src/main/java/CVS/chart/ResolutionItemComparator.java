/*
 * Orders ResolutionItem entries by the resolutions they hold, using the same ranking as
 * ResolutionComparator. ResolutionList hands a new instance to Sorter each time it resorts its
 * items.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

import java.util.Objects;

class ResolutionItemComparator implements ObjectComparator {

    //cached periods 
    private String[] periodNames;

    /**
     * The owner is only null-checked. periodNames fixes the rank of each period name, from "tick"
     * at 0 to "yearly" at 9.
     */
    ResolutionItemComparator(ResolutionList owner) {
        Objects.requireNonNull(owner);
        //cache names
        periodNames = new String[] {"tick","volume","pchange","prange",
                "intraday","day","week","month","quarterly","yearly"};
    }

    @Override
    public int compare(Object item1, Object item2) {
        return compareItems((ResolutionItem)item1, (ResolutionItem)item2);
    }

    /**
     * The same item, or two items holding the same resolution object, compare as 0, and an item
     * with no resolution goes last. Otherwise intraday/5 against intraday/15 gives -1 by count,
     * and month against tick gives 1 because index 7 exceeds 0.
     */
    public int compareItems(ResolutionItem item1, ResolutionItem item2) {
        if(item1 == item2) return 0;
        NamedItem res1 = item1.getResolution();
        NamedItem res2 = item2.getResolution();
        if(res1 == res2) return 0;
        if(res1 == null) return 1;
        if(res2 == null) return -1;
        //by name
        String name1 = res1.getName();
        String name2 = res2.getName();
        if(name1.equals(name2)) {
            //by count
            int count1 = res1.getCount();
            int count2 = res2.getCount();
            if(count1 == count2) return 0;
            else 
                return (count1 < count2) ? -1 : 1;
        } else {
            //by period
            int p1Index = indexOfPeriod(name1);
            int p2Index = indexOfPeriod(name2);
            if(p1Index == p2Index) return 0;
            else 
                return (p1Index < p2Index) ? -1 : 1;
        }
    }

    /**
     * A linear search that returns -1 for a name not in periodNames, which ranks that name ahead
     * of every known period.
     */
    private int indexOfPeriod(String name) {
        for(int i = 0; i < periodNames.length; ++i) {
            if(periodNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

}
