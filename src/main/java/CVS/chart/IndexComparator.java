/*
 * Orders chart overlays by the integer after the "overlay_no_" prefix of their names, so
 * ChartHost2.getLastOverlayIndex can take the highest-numbered overlay from the sorted list; when
 * either name has no such number, the failure is reported and plain name order is used instead.
 */
package CVS.chart;

import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Comparator used to order the overlays of a chart group based on the
 * numbers at the end of their names.
 */
class IndexComparator implements ObjectComparator{
    
	final ChartHost2 owner;
	
    IndexComparator(ChartHost2 owner){
        super();
        this.owner = owner;
    }
    
    @Override
    public int compare(Object objA, Object objB) {
        ChartOverlay overlayA=(ChartOverlay)objA;
        ChartOverlay overlayB=(ChartOverlay)objB;
        
        int ordA, ordB;
        ordA = 0;
        ordB = 0;
        
        try{
	        String nameOv = overlayA.getOverlayName();
	        ordA = parseIndex(nameOv);
	        
	        nameOv = overlayB.getOverlayName();
	        ordB = parseIndex(nameOv);
	        
	        return ordA - ordB;
        }catch(Exception ex){
            ErrorReporter.report(ex, owner.getClass());
            
            return overlayA.getOverlayName().compareTo(overlayB.getOverlayName());
        }                           
        
    }
    
    /**
     * Takes everything after the prefix, so "overlay_no_12" yields 12; a name shorter than the
     * prefix, or a non-numeric suffix, throws.
     */
    private int parseIndex(String nameOv) throws Exception{

        String itemId =  nameOv.substring("overlay_no_".length());
        int ordA = -1;
        try{
        	ordA = Integer.parseInt(itemId);
        }
        catch(NumberFormatException ex){
        	throw ex;
        }
        
        // A suffix of "-1" is rejected too.
        if (ordA == -1)
        	throw new Exception("Reported by dora. Number could not be found on string!");
        
        
        return ordA;
    }
    
    
}
