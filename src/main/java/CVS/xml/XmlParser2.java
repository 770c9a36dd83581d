/*
 * Parses whole documents given as strings. Each one is placed in a TextSlot that the wrapped
 * XmlParser reads from. parse is synchronized, so only one document at a time passes through the
 * shared slot.
 */
package CVS.xml;

import CVS.LifecycleObject;

public class XmlParser2 extends LifecycleObject {
	
	private XmlParser parser;
	private TextSlot input = new TextSlot( this ); 
	
	public XmlParser2() {
	    this.parser = new XmlParser( input );
	}

	@Override
	public void release() {
		if( isReleased2() ) return;
		parser.release();
		super.release();
	}

	public synchronized XmlNode parse( String document ) {		
		input.setText( document );
		return parser.readNode();
	}
	
}
