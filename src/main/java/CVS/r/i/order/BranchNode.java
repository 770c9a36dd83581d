/*
 * Interior node of the order tree. It holds an ordered list of child nodes that it owns and
 * releases together with itself.
 */
package CVS.r.i.order;

import CVS.collections.ObjectList;

class BranchNode extends TypedNode
{
	private ObjectList children=new ObjectList(2);

	public BranchNode(OrderPanel owner,OrderType type)
	{
		super(owner,type);
	}
	@Override
	public void release()
	{
		// Each child is released before the list and then the node itself, and the guard makes a
		// second call do nothing.
		if(isReleased2())return;
		for(int i=0;i<children.size();++i)
			((TypedNode)children.get(i)).release();
		children.release();
		super.release();
	}
	@Override
	public int getChildCount()
	{
		return children.size();
	}

	@Override
	public TypedNode getChild(int index)
	{
		return (TypedNode)children.get(index);
	}
	public void setChild(TypedNode node,int index)
	{
		children.set(node,index);
	}
	
	public void addChild(TypedNode node)
	{
		children.add(node);
	}
}
