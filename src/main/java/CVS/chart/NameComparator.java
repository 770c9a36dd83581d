package CVS.chart;

import CVS.util.ObjectComparator;

/**
 * Comparator used to order the overlays of a chart group based on their names
 */
class NameComparator implements ObjectComparator{

    NameComparator(ChartHost2 parent){
        super();
    }
    
    @Override
    public int compare(Object objA, Object objB) {
        // Compares overlay names rather than overlays, ignoring case; the parent is not used.
        String nameA=(String)objA;
        String nameB=(String)objB;
        
        return nameA.compareToIgnoreCase(nameB);
    }
    
    
}
