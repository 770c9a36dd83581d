/*
 * Orders NamedItem resolutions for sorting through the ObjectComparator interface. compare casts
 * both arguments and hands them to compareResolutions, which ranks them by a fixed period order
 * and, within one period name, by count.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

class ResolutionComparator implements ObjectComparator {

    //period names in sort order
    private String[] periodNames = {"tick","volume","pchange","prange",
            "intraday","day","week","month","quarterly","yearly"};

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareResolutions((NamedItem)obj1, (NamedItem)obj2);
    }

    /**
     * A null resolution sorts after any other. With the same name, the smaller count comes first,
     * e.g. day/1 before day/5. With different names, the lower index in periodNames comes first,
     * e.g. "day" (5) before "week" (6). An unknown name gets -1, so it comes before every listed
     * period, and two different unknown names compare as 0.
     */
    public int compareResolutions(NamedItem res1, NamedItem res2) {
        if(res1 == res2) 
            { return 0; }
        else 
            if(res1 == null) 
                { return 1; }
                else 
                    if(res2 == null)
                        { return -1; }
        //check by name
        String name1 = res1.getName();
        String name2 = res2.getName();
        if(name1.equals(name2)) {
            //check by count
            int count1 = res1.getCount();
            int count2 = res2.getCount();
            if(count1 == count2)
                { return 0; }
            return (count1 < count2) ? -1 : 1;
        } else {
            int p1Index = indexOfPeriod(name1);
            int p2Index = indexOfPeriod(name2);
            if(p1Index == p2Index)
                { return 0; }
            return (p1Index < p2Index) ? -1 : 1;
        }
    }

    private int indexOfPeriod(String name) {
        for(int i = 0; i < periodNames.length; i++) {
            if(periodNames[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

}
