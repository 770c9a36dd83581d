package CVS.contingency3;

import CVS.contingency.OrderType;

/**
 * Factory for easily creating ContingencyTemplate instances.
 */
public class ContingencyTemplateFactory
{
	/**
	 * Create a new ContingencyTemplate with parameters matching the Xml node
	 * @param node Xml node to read from
	 * @return The created template, or null if node is null
	 */
	public static ContingencyTemplate2 fromElement(CVS.xml.XmlNode node)
	{
		if(node==null)
			return null;
		// The id and type are read here and again inside templateFromElement.
		String id = node.getAttribute("id");
  		OrderType type = OrderType.fromLookupName(node.getAttribute("type"));
  		ContingencyTemplate2 template = create(type, id);
  		if(template != null)
			ContingencyXml.templateFromElement(template, node);
  		return template;
	}

	/**
	 * Construct a ContingencyTemplate of the requested type.
	 * @param type Type of contingent order to be created
	 * @param id Label for the template
	 * @return ContingencyTemplate of the requested type
	 */
	public static ContingencyTemplate2 create(OrderType type, String id)
	{
		// Each call builds a new template filled with the defaults for the type.
		return new ContingencyTemplate2(type, id);
	}
}
