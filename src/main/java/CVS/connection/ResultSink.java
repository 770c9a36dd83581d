package CVS.connection;

import CVS.xml.XmlNode;

interface ResultSink {

	public void consume( XmlNode node ); // XmlNode can be null
	
}
