/*
 * Keeps the node items of one row together with their left x positions in two parallel lists and
 * enforces a single selection among them. An optional marker is moved under the center of the
 * selected item when the panel allows type changes, and hidden otherwise.
 */
package CVS.r.i.order;

import CVS.LifecycleObject;
import CVS.collections.IntList;
import CVS.collections.ObjectList;

import java.util.Iterator;

class NodeGroup extends LifecycleObject
{
	private ObjectList nodes=new ObjectList(2);
	private IntList positions=new IntList();
	private NodeItem selected=null;
	private Marker indicator;
	private final OrderPanel owner;
	public NodeGroup(OrderPanel owner)
	{
		super();
		this.owner=owner;
	}
	@Override
	public void release()
	{
		if(isReleased2())return;
		selected=null;
		nodes.release();
		positions.close();
		super.release();
	}
	public void addNode(NodeItem node,int x)
	{
		nodes.add(node);
		positions.add(x);
	}
	public Iterator nodeIterator()
	{
		return nodes.iterator();
	}
	public void clear()
	{
		selected=null;
		nodes.clear();
		positions.clear();
		indicator=null;
	}
	public void setIndicator(Marker marker)
	{
		this.indicator=marker;
	}
	public void select(NodeItem item)
	{
		// Every other selected item is cleared first, so at most one item stays selected.
		for(int i=0;i<nodes.size();++i)
		{
			NodeItem node=(NodeItem)nodes.get(i);
			if(node.isSelected()&&(node!=item))node.setSelected(false);
		}
		item.setSelected(true);
		this.selected=item;
		if(indicator!=null)
			if(owner.canChangeType())
			{
				// The item must have been added through addNode, because its x is found at the
				// same index in the positions list. Example: x 40 and preferred width 80 put the
				// marker at 80.
				int index=nodes.indexOf(item);
				int x=positions.get(index);
				indicator.showAt(x+(selected.getPrefWidth()/2));
			}
			else
				indicator.hideMarker();
	}
	public NodeItem getSelected()
	{
		return selected;
	}
}
