package CVS.q.u.orderbook;

import CVS.LifecycleObject;
import CVS.dom.connection.CVSOrder;
import CVS.collections.NullSafeHashtable;
import CVS.order.Side;
import CVS.order.text.codec.BuySellCodec;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

/**
 * Cache that keeps groups of orders and contingencies.
 */
public class OrderGroupCache
    extends LifecycleObject
{
	/**
	 * The owner is kept for new records and is written as the "type" attribute of the saved
	 * message.
	 */
	private OrderScope owner;
	/**
	 * groupsByItem is a reverse index from item id to the same record held in groupsById, so both
	 * maps share record instances.
	 */
	private NullSafeHashtable groupsById;
	private NullSafeHashtable groupsByItem;

	public OrderGroupCache(OrderScope owner)
	{
		this.owner = owner;
		
		groupsById = new NullSafeHashtable();
		groupsByItem = new NullSafeHashtable();
	}

	@Override
	public void release()
	{
		if (isReleased())
			return;
		
		// Both maps are cleared together so no reverse entry outlives its group.
		groupsById.clear();
		groupsByItem.clear();
		
		super.release();
	}
	
	/**
	 * Add a group to the cache.
	 * 
	 * @param creationTime - when the group was created
	 * @param groupId - the group id
	 * @param side - the side for all the items in the group
	 */
	public void addGroup(long creationTime, String groupId, Side side)
	{
		OrderRecord record = new OrderRecord(owner, creationTime, groupId, side);
		// An existing record with the same id is replaced, but items already in groupsByItem still
		// point to the record they were added to.
		groupsById.put(groupId, record);
	}
	
	/**
	 * Add an item to the cache by associating it with a group.
	 * 
	 * @param groupId - the group id
	 * @param itemId - the item id
	 */
	public void addItem(String groupId, String itemId)
	{
		OrderRecord record = (OrderRecord)groupsById.get(groupId);
		// Items for an unknown group are dropped, so the group must be added before its items.
		if (record == null)
			return;
		
		// add the tag
		record.addTag(itemId);
		
		// make a reverse lookup
		groupsByItem.put(itemId, record);
	}
	
	/**
	 * Get the record by a (group) id.
	 * 
	 * @param groupId - the group id
	 * @return the order record
	 */
	public OrderRecord getGroup(String groupId)
	{
		return (OrderRecord)groupsById.get(groupId);
	}
	
	/**
	 * Get the group by an item id.
	 * 
	 * @param itemId - the item id of an order or a contingency
	 * @return the order record
	 */
	public OrderRecord getGroupByItem(String itemId)
	{
		return (OrderRecord)groupsByItem.get(itemId);
	}
	
	/**
	 * Build an xml representation of the cache. 
	 * 
	 * @param rootName - the name of the root element
	 * @return the xml
	 */
	public XmlNode toMessage(String rootName)
	{
		XmlNode root = new XmlNode(rootName);
		root.setAttribute("type", String.valueOf(owner));
		root.setAttribute("version", String.valueOf(getVersion()));

		// for each group
		for (Iterator i=groupsById.values().iterator(); i.hasNext();)
		{
			OrderRecord record = (OrderRecord)i.next();

			// skip empty groups
			if (record.getTags().size() == 0)
				continue;
			
			// don't bother saving anything older than a year
			if (record.getId() < System.currentTimeMillis() - 365L * 86400000L)
				continue;
			
			// get its elements
			XmlNode groupNode = new XmlNode("group");
			groupNode.setAttribute("id", record.getName());
            if (record.getSide() != null)
                groupNode.setAttribute("buySell", BuySellCodec.encode(record.getSide()));
			groupNode.setAttribute("creationTS", String.valueOf(record.getId()));
			
			// for each orderKey
			for (Iterator j=record.getTags().iterator(); j.hasNext();)
			{
				String orderId = (String)j.next();
				XmlNode itemNode = new XmlNode("item");
				itemNode.setAttribute("UID", orderId);
				groupNode.addChild(itemNode);
			}
			
			// add to the root
			root.addChild(groupNode);
		}
		
		return root;
	}
	
	/**
	 * Initialize the cache from an xml representation. 
	 * 
	 * @param node - the root node
	 */
	public void fromMessage(XmlNode node)
	{
		if (node == null)
			return;
		
		// get the schema version		
		int version = -1;
		// A missing or non-numeric version stays -1, which sends the node to the legacy branch.
		try { version = Integer.parseInt(node.getAttribute("version")); } catch (Throwable t) {}
		
		// upgrade logic from ver 0
		if (version < getVersion())
		{
			if (node.getCode().equals("orderGroups"))
			{
				// for each group
				Vector v = node.getChildren();
				for (Iterator i=v.iterator(); i.hasNext();)
				{
					XmlNode groupNode = (XmlNode)i.next();
					String groupId = groupNode.getAttribute("id");
					// get the group
					Side side = BuySellCodec.decode(groupNode.getAttribute("side"));
					// Legacy groups carry no creation time, so the load time is used.
					addGroup(System.currentTimeMillis(), groupId, side);
					
					// add its items
					XmlNode element = groupNode.getChild("orders");
					if (element != null)
					{
						Vector items = element.getChildren();
						for (Iterator j=items.iterator(); j.hasNext();)
						{
							XmlNode itemNode = (XmlNode)j.next();
							String orderId = itemNode.getAttribute("id");
							
							XmlNode accountNode = itemNode.getChild("accountIdentifier");
							String accountId = accountNode.getAttribute("id");
							
							// Legacy item keys are built from provider, account id and order id,
							// to match the keys used elsewhere.
							String orderKey = CVSOrder.joinKey(accountNode.getAttribute("provider"), accountId, orderId);
							addItem(groupId, orderKey);
						}
					}
				}
				
				// Returning here keeps the legacy node from also being parsed as the current
				// format.
				return;
			}
			else if (node.getCode().equals("contingencyGroups"))
			{
				// for each group
				Vector v = node.getChildren();
				for (Iterator i=v.iterator(); i.hasNext();)
				{
					XmlNode groupNode = (XmlNode)i.next();
					String groupId = groupNode.getAttribute("id");
					// get the group
					addGroup(System.currentTimeMillis(), groupId, null);
					
					// add its items
					XmlNode element = groupNode.getChild("contingencies");
					if (element != null)
					{
						Vector items = element.getChildren();
						for (Iterator j=items.iterator(); j.hasNext();)
						{
							XmlNode itemNode = (XmlNode)j.next();
							String uid = itemNode.getAttribute("id");
							addItem(groupId, uid);
						}
					}
				}
				
				return;
			}
		}		

		// the new format
		// for each group
		Vector v = node.getChildren();
		for (Iterator i=v.iterator(); i.hasNext();)
		{
			XmlNode groupNode = (XmlNode)i.next();
			String groupId = groupNode.getAttribute("id");
			// get the group
			Side side = BuySellCodec.decode(groupNode.getAttribute("buySell"));
			// A missing or non-numeric creationTS makes parseLong throw, and that exception
			// reaches the caller.
			addGroup(Long.parseLong(groupNode.getAttribute("creationTS")), groupId, side);
			
			// add its items
			Vector items = groupNode.getChildren();
			for (Iterator j=items.iterator(); j.hasNext();)
			{
				XmlNode itemNode = (XmlNode)j.next();
				String uid = itemNode.getAttribute("UID");
				addItem(groupId, uid);
			}
		}
	}

	/**
	 * Schema version written by toMessage. fromMessage treats anything lower as a legacy format.
	 */
	private int getVersion()
	{
		return 1;
	}
}
