/*
 * Holds one string handed over once: getText returns it and empties the slot, so a second read
 * gives null.
 */
package CVS.xml;

class TextSlot implements TextAccess {
	
	private String text;
	
	TextSlot( XmlParser2 p ) {
	}

	@Override
	public String getText() {
		String s = text;
		text = null;
		return s;
	}
	
	@Override
	public void setText( String s ) {
		text = s;
	}
	
}
