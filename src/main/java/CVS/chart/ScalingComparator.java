/*
 * Orders loaded scaling settings ascending by sort key, so ChartHost2.loadScalingSettings can give
 * the i-th setting to the i-th overlay in z-order.
 */
package CVS.chart;

import CVS.util.ObjectComparator;

class ScalingComparator implements ObjectComparator{
    
    ScalingComparator(ChartHost2 parent){
        super();
    }
    
    @Override
    public int compare(Object objA, Object objB) {
        ManualRange scalingA=(ManualRange)objA;
        ManualRange scalingB=(ManualRange)objB;
        
        int ordA, ordB;
        ordA=scalingA.getSortKey();
        ordB=scalingB.getSortKey();
        
        if (ordA==ordB) return 0;
        if (ordA<ordB) return -1;
        return 1;
    }
    
}
