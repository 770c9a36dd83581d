package CVS.r.i.order;

import CVS.collections.ObjectList;
import CVS.r.order.MultiLegOrder;

import java.util.Iterator;

/**
 * Lays the order tree out left to right: each branch is a HandleRuler row holding its type
 * selector above its children, each leaf a NodeItem, and a Marker under the rows points at the
 * selected item.
 */
class Navigator extends SizedSlot
{
	/** Space between sibling subtrees. */
	private static final int GAP=10;
	/** Space between a ruler and the row below it. */
	private static final int ROW_GAP=4;
	/** Room right of the last tick for the 20px add handle drawn 10px after it. */
	private static final int HANDLE_ROOM=30;
	private final OrderPanel owner;
	private final OrderTree tree;
	private final NodeGroup group;
	private final ObjectList parts=new ObjectList();
	private int leafCount;
	private int bottom;
	public Navigator(OrderPanel owner,OrderTree tree)
	{
		super(owner);
		this.owner=owner;
		this.tree=tree;
		this.group=new NodeGroup(owner);
		this.setLayout(null);
		build();
	}
	@Override
	public void dispose()
	{
		if(this.canClose())return;
		clearParts();
		group.release();
		parts.release();
		super.dispose();
	}
	/**
	 * Throws the items away and lays the current tree out again; nothing is selected afterwards.
	 */
	public void reset()
	{
		clearParts();
		build();
		this.revalidate();
		this.repaint();
	}
	private void clearParts()
	{
		for(int i=0;i<parts.size();++i)
			((SizedSlot)parts.get(i)).dispose();
		parts.clear();
		group.clear();
		this.removeAll();
	}
	private void build()
	{
		leafCount=0;
		bottom=0;
		int width=place(tree.getRoot(),0,0,0);
		Marker marker=new Marker(owner,width);
		marker.setBounds(0,bottom,width,marker.getPrefHeight());
		this.add(marker);
		parts.add(marker);
		group.setIndicator(marker);
		int height=bottom+marker.getPrefHeight();
		this.moveBy(width,height);
		owner.notifyResized(width,height);
	}
	/**
	 * Places the subtree of node with its top left corner at x,y and returns its width.
	 */
	private int place(TypedNode node,int x,int y,int depth)
	{
		if(node.getType()==OrderType.ORDER)
		{
			NodeItem item=new NodeItem(owner,node,"Order "+(++leafCount));
			int w=item.getPrefWidth();
			int h=item.getPrefHeight();
			item.setBounds(x,y,w,h);
			this.add(item);
			parts.add(item);
			group.addNode(item,x);
			bottom=Math.max(bottom,y+h);
			return w;
		}
		TypeSelector selector=new TypeSelector(owner,tree,node);
		HandleRuler ruler=new HandleRuler(owner,tree,node,selector);
		ruler.setIndex(depth);
		int rulerHeight=selector.getPrefHeight();
		int childY=y+rulerHeight+ROW_GAP;
		int cx=x;
		for(int i=0;i<node.getChildCount();++i)
		{
			int cw=place((TypedNode)node.getChild(i),cx,childY,depth+1);
			// Each tick points at the middle of its child, where a branch child centres its own
			// selector.
			ruler.addTick(cx+(cw/2)-x);
			cx+=cw+GAP;
		}
		int childrenWidth=Math.max(cx-GAP-x,0);
		int width=Math.max(childrenWidth,selector.getPrefWidth())+HANDLE_ROOM;
		ruler.setBounds(x,y,width,rulerHeight);
		this.add(ruler);
		parts.add(ruler);
		parts.add(selector);
		bottom=Math.max(bottom,y+rulerHeight);
		return width;
	}
	public Iterator nodeIterator()
	{
		return group.nodeIterator();
	}
	public NodeItem getSelectedNode()
	{
		return group.getSelected();
	}
	public void select(NodeItem item)
	{
		group.select(item);
		this.scrollRectToVisible(item.getBounds());
	}
	/**
	 * Matches by identity; an order that is in no item leaves the selection unchanged.
	 */
	public void select(MultiLegOrder order)
	{
		Iterator iter=group.nodeIterator();
		while(iter.hasNext())
		{
			NodeItem item=(NodeItem)iter.next();
			if(item.getNode().getValue()==order)
			{
				select(item);
				return;
			}
		}
	}
}
