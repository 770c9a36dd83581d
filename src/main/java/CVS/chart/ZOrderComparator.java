package CVS.chart;

import CVS.util.ObjectComparator;

/**
 * Comparator used to order the overlays of a chart group based on their
 * indices
 */
class ZOrderComparator implements ObjectComparator{

    ZOrderComparator(ChartHost2 owner){
        super();
    }
    
    @Override
    public int compare(Object objA, Object objB) {
        ChartOverlay overlayA=(ChartOverlay)objA;
        ChartOverlay overlayB=(ChartOverlay)objB;
        
        int ordA, ordB;
        // Ascending by overlay index, so loadOverlays adds overlays lowest index first.
        ordA=overlayA.getIndex();
        ordB=overlayB.getIndex();
        
        if (ordA==ordB) return 0;
        if (ordA<ordB) return -1;
        return 1;
    }
    
    
}
