/*
 * Owns the order tree, the navigator built over it and the scrolling viewport that wraps the
 * navigator, and relays selection and resize events to registered listeners. Tree edits call
 * rebuild, which resets the navigator and restores the previous selection.
 */
package CVS.r.i.order;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.r.order.MultiLegOrder;

import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;

class OrderPanel extends LifecycleObject implements OrderControl
{
	private ObjectList listeners=new ObjectList(1);
	private OrderTree tree;
	private Navigator navigator;
	private ScrollArrowsPanel viewport;
	
	public OrderPanel(MultiLegOrder order,TreeNode2 tree,boolean locked)
	{
		super();
		this.tree=new OrderTree(this,order,tree,locked);
		navigator=new Navigator(this,this.tree);
		viewport=new ScrollArrowsPanel(navigator);
		// Starts with an initial selection, so listeners added later receive only later changes.
		selectValue(null);
	}
	
	@Override
	public void release()
	{
		if(isReleased2())return;
		// The view parts are disposed before the tree whose nodes they show.
		viewport.dispose();
		navigator.dispose();
		tree.release();
		listeners.release();
		super.release();
	}
	
	@Override
	public void addListener(OrderListener listener)
	{
		listeners.add(listener);
	}
	@Override
	public void removeListener(OrderListener listener)
	{
		listeners.removeIdentity(listener);
	}
	private void notifySelected(MultiLegOrder node,boolean changeable)
	{
		for(int i=0;i<listeners.size();++i)
			((OrderListener)listeners.get(i)).nodeSelected(node,changeable);
	}
	void notifyResized(int width,int height)
	{
		for(int i=0;i<listeners.size();++i)
			((OrderListener)listeners.get(i)).sizeChanged(width,height);
	}
	@Override
	public void select(MultiLegOrder order)
	{
		navigator.select(order);
	}
	@Override
	public Component getView()
	{
		return viewport;
	}

	@Override
	public MultiLegOrder getSelectedValue()
	{
		NodeItem selected=navigator.getSelectedNode();
		if(selected==null)return null;
		return selected.getNode().getValue();
	}

	private void selectValue(MultiLegOrder order)
	{
		NodeItem selected=null;
		Iterator iter=navigator.nodeIterator();
		while(iter.hasNext())
		{
			NodeItem item=(NodeItem)iter.next();
			if(item.getNode().getValue()==order)
				{selected=item;break;}
		}
		if(selected==null)
			selected=(NodeItem)navigator.nodeIterator().next();
		// Selecting here always notifies listeners with the current changeability.
		if(selected!=null)selectNode(selected,true);
	}

	@Override
	public TreeNode2 getModel()
	{
		return tree.getRoot();
	}

	@Override
	public Color getAccentColor()
	{
		return Palette.accentColor;
	}
	@Override
	public void setRoot(MultiLegOrder order)
	{
		tree.setOrder(order);
	}
	final void rebuild()
	{
		// The value is remembered before the reset. Nodes replaced by wrapNode carry new order
		// objects, so a replaced selection falls back to the first item.
		MultiLegOrder selected=getSelectedValue();
		navigator.reset();
		selectValue(selected);
	}
	void selectNode(NodeItem item,boolean showPicker)
	{
		navigator.select(item);
		// Listeners are told only when showPicker is true.
		if(showPicker)notifySelected(item.getNode().getValue(),canChangeType());
	}
	final boolean canChangeType()
	{
		// For example, an unlocked tree whose root is an OCO branch allows changes, while a root
		// that is a single ORDER leaf never does.
		return (tree.isLocked()==false)&&(tree.getRoot().getType()!=OrderType.ORDER);		
	}
}
