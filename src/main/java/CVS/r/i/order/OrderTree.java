/*
 * Builds and edits the tree of typed nodes behind the panel. It keeps a template order that
 * supplies the value of every newly created leaf. Type changes replace a node in place, appends
 * copy a branch's last child, and both then call the owner's rebuild so the view reflects the new
 * structure.
 */
package CVS.r.i.order;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;

class OrderTree extends LifecycleObject
{
	private boolean locked;
	private MultiLegOrder order;
	private TypedNode root;
	private final OrderPanel owner;
	public OrderTree(OrderPanel owner,MultiLegOrder order,TreeNode2 model,boolean locked)
	{
		super();
		this.owner=owner;
		this.locked=locked;
		// A null order is replaced with a fresh one, so the template is non-null after
		// construction.
		if(order==null)order=new MultiLegOrder();
		this.order=order;
		if(model==null)
			this.root=new ValueNode(owner,new MultiLegOrder(order));
		else
			this.root=buildModel(model);
	}
	@Override
	public void release()
	{
		if(isReleased2())return;
		root.release();
		super.release();
	}
	private TypedNode buildModel(TreeNode2 model)
	{
		// A missing child in the model becomes a new leaf built from the template.
		if(model==null)
			return new ValueNode(owner,new MultiLegOrder(order));
		else
		{
			if(model.getType()==OrderType.ORDER)
				return new ValueNode(owner,model.getValue());
			BranchNode node=new BranchNode(owner,model.getType());
			for(int i=0;i<model.getChildCount();++i)
				node.addChild(buildModel(model.getChild(i)));
			return node;
		}
	}
	public TypedNode getRoot()
	{
		return root;
	}
	
	public boolean isLocked()
	{
		return locked;
	}
	private TypedNode replaceNode(TypedNode node,TypedNode old,TypedNode replace)
	{
		// The old node and its whole subtree are released before the replacement takes its place.
		if(node==old)
		{
			node.release();
			node=replace;
		}
		if(node instanceof BranchNode)
		{
			BranchNode parent=(BranchNode)node;
			for(int i=0;i<parent.getChildCount();++i)
			{
				TypedNode child=parent.getChild(i);
				TypedNode newChild=replaceNode(child,old,replace);
				// Scanning stops after the first child that changed, so only one occurrence is
				// replaced.
				if(newChild!=child)
				{
					parent.setChild(newChild,i);
					break;
				}
			}
		}
		return node;
	}
	private TypedNode copyNode(TypedNode node)
	{
		// Deep copy: each leaf gets a new MultiLegOrder built from the original value, and each
		// branch is rebuilt with the same type.
		if(node.getType()==OrderType.ORDER)
			return new ValueNode(owner,new MultiLegOrder(node.getValue()));
		else
		{
			BranchNode branch=new BranchNode(owner,node.getType());
			for(int i=0;i<node.getChildCount();++i)
			{
				TypedNode child=(TypedNode)node.getChild(i);
				branch.addChild(copyNode(child));
			}
			return branch;
		}
	}
	public void wrapNode(TypedNode node,OrderType type)
	{
		TypedNode replacement=null;
		// ORDER gives a single template leaf, and any other type gives a branch of that type with
		// two template leaves.
		if(type==OrderType.ORDER)
			replacement=new ValueNode(owner,new MultiLegOrder(order));
		else
		{
			BranchNode parent=new BranchNode(owner,type);
			parent.addChild(new ValueNode(owner,new MultiLegOrder(order)));
			parent.addChild(new ValueNode(owner,new MultiLegOrder(order)));
			replacement=parent;
		}
		root=replaceNode(root,node,replacement);
		owner.rebuild();
	}
	//appends a copy of the branch's last child (or a fresh order) to the branch
	public void removeLastChild(TypedNode node)
	{
		if(node instanceof BranchNode==false)return;
		BranchNode branch=(BranchNode)node;
		
		TypedNode secondLast=branch.getChild(node.getChildCount()-1);
		TypedNode replacement=null;
		// When the last-child lookup yields null, a new template leaf is appended.
		if(secondLast==null)
			replacement=new ValueNode(owner,new MultiLegOrder(order));
		else
			replacement=copyNode(secondLast);
		branch.addChild(replacement);
		owner.rebuild();
	}
	public void setOrder(MultiLegOrder order)
	{
		// Only leaves created after this call use the new template, and existing nodes keep their
		// values.
		this.order=order;
	}
}
