/*
 * Public face of the order tree widget: listener registration, selection, the view component, the
 * node model, the accent color and the template order.
 */
package CVS.r.i.order;

import CVS.r.order.MultiLegOrder;

import java.awt.Color;
import java.awt.Component;

public interface OrderControl
{
	void addListener(OrderListener listener);
	void removeListener(OrderListener listener);
	void select(MultiLegOrder order);
	Component getView();
	MultiLegOrder getSelectedValue();
	TreeNode2 getModel();
	Color getAccentColor();
	void setRoot(MultiLegOrder order);
}
