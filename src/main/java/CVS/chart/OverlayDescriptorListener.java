/*
 * Receives OverlayDescriptor events: rebuilt regular or spread descriptors, possibly null, and
 * host swaps.
 */
package CVS.chart;

public interface OverlayDescriptorListener {
	
    void regularDescriptorChanged(ChartDescriptor descriptor);
    
    void spreadDescriptorChanged(SpreadDescriptor descriptor);
    
    void swapOverlayDescriptor(AbstractChart overlayHostChart);

}
