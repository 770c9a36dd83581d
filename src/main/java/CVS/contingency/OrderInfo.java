/*
 * Mutable holder for a selection flag, an index, a count and a Timestamp2 template, with plain
 * getters and setters; the fields start as false, 0, null and 0.
 */
package CVS.contingency;

import CVS.orderentry2.Timestamp2;

public class OrderInfo 
{
	private boolean selected;
	private int index;
	private Timestamp2 template;
	private int count;
	
	public void setTemplate(Timestamp2 template) 
	{
		this.template = template;
	}
	
	public Timestamp2 getTemplate() 
	{
		return this.template;
	}
	
	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}

	public boolean isSelected() 
	{
		return this.selected;
	}
	
	public void setIndex(int index) 
	{
		this.index = index;
	}
	
	public int getIndex() 
	{
		return this.index;
	}
	
	public void setCount(int count) 
	{
		this.count = count;
	}
	
	public int getCount() 
	{
		return this.count;
	}
	
	public OrderInfo() 
	{
	}
}
