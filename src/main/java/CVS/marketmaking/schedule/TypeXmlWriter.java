/*
 * Turns the strategy types into XML and saves them as the node under "mm_types.xml". Each type
 * becomes a "type" node with ver "1", an id, a name and parameters, which StrategyTypeLoader reads
 * without patching.
 */
package CVS.marketmaking.schedule;

import CVS.collections.ObjectListView;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class TypeXmlWriter extends StrategyXmlWriter
{

	// cons

	public TypeXmlWriter()
	{}

	// lifecycle

	@Override
	public void release()
	{
		if(isReleased2()) return;

		super.release();
	}

	// service

	public void writeTypes(ObjectListView types)
	{
		try {
			XmlNode root = new XmlNode("types");

			// Locks the underlying list while iterating; loadTypes holds the same lock while
			// refilling it.
			synchronized(types.getList()) {
				for(StrategyType type : (Iterable<StrategyType>)types) {
					root.addChild(typeToElement(type));
				}
			}

			ServiceLocator.getInstance().saveNode(new LoadKey("mm_types.xml"), root);
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - save types");
		}
	}

	// io

	public XmlNode typeToElement(StrategyType type)
	{
		XmlNode node = new XmlNode("type");
		// A failure leaves a partly filled node, which is still returned and saved.
		try {
			String version = String.valueOf(1);
			String id = type.getId();
			String name = type.getName();

			setAttribute(node, "ver", version);
			setAttribute(node, "id", id);

			addChild(node, "name", name);
			node.addChild(writeParameters(type.getParams()));
		} catch(Throwable error) {
			ErrorReporter.report(error, getClass(), "MM - save strategy type");
		}
		return node;
	}
}
