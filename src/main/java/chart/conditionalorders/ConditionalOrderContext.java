/*
 * Gives access to a series layout, a selection range view and a zoom factor.
 */
package chart.conditionalorders;

import CVS.chart.SeriesDescriptor;
import CVS.collections.ObjectListView;

public interface ConditionalOrderContext
{
	SeriesDescriptor getLayoutModel();

	ObjectListView getSelectionRange();

	float getZoom();
}
