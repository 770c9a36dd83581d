/*
 * Destination for XML text, written as strings and then flushed.
 */
package CVS.xml;

import java.io.IOException;

public interface XmlSink {
	
	public void writeString( String aString ) throws IOException;
	
	public void flush() throws IOException;
	
}
