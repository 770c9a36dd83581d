package CVS.chart;

import java.util.Objects;

/**
 * Monitor changes in an overlay descriptor
 */
class OverlayListener implements OverlayDescriptorListener
{
	final ChartOverlay overlay;
	
	OverlayListener(final ChartOverlay overlay)
	{
		this.overlay = Objects.requireNonNull(overlay);
	}
		
	@Override
	public void regularDescriptorChanged(ChartDescriptor desc) 
	{
		// A loaded descriptor marks creation as pending. It is built at once only while
		// refreshing; otherwise setRefreshing(true) builds it later. A null descriptor drops the
		// current chart.
		if (desc!=null)
		{
	        overlay.flags.setPendingCreate(true);
	        
	        if (overlay.flags.refreshing==true)
	        {
	        	overlay.detachOverlayChart();
	    		overlay.creator = new OverlayCreator(overlay, true);
	    		overlay.creator.start();

	        	overlay.flags.setPendingCreate(false);
	        }
		}
		else
		{
        	overlay.detachOverlayChart();
	        overlay.flags.setPendingCreate(false);
		}
	}

	@Override
	public void spreadDescriptorChanged(SpreadDescriptor desc) 
	{
		// Same as onChartLoaded, but the creator builds the spread chart.
		if (desc!=null)
		{
	        overlay.flags.setPendingCreate(true);
	        
	        if (overlay.flags.refreshing==true)
	        {
	        	overlay.detachOverlayChart();
	    		overlay.creator = new OverlayCreator(overlay, false);
	    		overlay.creator.start();
	        		        	
	        	overlay.flags.setPendingCreate(false);
	        }
		}
		else
		{
        	overlay.detachOverlayChart();
	        overlay.flags.setPendingCreate(false);
		}
		
	}

	@Override
	public void swapOverlayDescriptor(AbstractChart chart) 
	{
		// Swaps the chart in the data source under this overlay's name. The old chart is neither
		// removed from the pane nor disposed here, and the new chart must not be null.
		// swap: the data source drops the old chart when it takes the new one
		overlay.overlayChart = chart;
        overlay.overlayChart.getRendererSettings().setScope(ChartScope.OVERLAY, overlay.overlayName);
        overlay.overlayList.setOverlaySeries(overlay.overlayChart);
 	}

}
