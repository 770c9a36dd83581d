package CVS.crypto;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;
import CVS.xml.XmlParser;

class NodeReader extends LifecycleObject {
	
	/**
	 * Parser
	 */
	private XmlParser parser;
	
	/**
	 * Constructor - set text and init reader
	 * @param text xml text
	 */
	public NodeReader(String text) {
		super();
		StringSource source = new StringSource(this);
		source.setText(text);
		parser = new XmlParser(source);
	}
	
	/**
	 * Release resources
	 */
	@Override
	public void release() {
		if(isReleased2())
			return;
		parser.release();
		super.release();
	}

	/**
	 * Read next node
	 * @return next node or null if no more
	 */
	public XmlNode nextNode() {
		return parser.readNode();
	}

}
