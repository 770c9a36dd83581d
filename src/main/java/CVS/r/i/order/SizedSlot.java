/*
 * Panel base for the widget's slots whose size getters read the preferred size. The owner argument
 * is not stored.
 */
package CVS.r.i.order;

import CVS.ComponentsV2.ComponentPanel;

class SizedSlot extends ComponentPanel
{
	public SizedSlot(OrderPanel owner)
	{
		super();
	}
	public int getPrefHeight()
	{
		return this.getPreferredSize().height;
	}
	public int getPrefWidth()
	{
		return this.getPreferredSize().width;
	}
}
