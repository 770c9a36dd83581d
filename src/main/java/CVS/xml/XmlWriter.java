/*
 * Serializes an XmlNode tree as text to an XmlSink. Each element is written as a start tag with
 * its attributes in stored order, then a CDATA value, raw text and child elements, then the end
 * tag, each tag ending a line. write flushes the sink once per top-level node, and after release
 * it writes nothing.
 */
package CVS.xml;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.io.IOException;
import java.util.Vector;

public class XmlWriter extends LifecycleObject {

	private XmlSink out;
	
	public XmlWriter( XmlSink s ) {
		out = s;		
	}

	@Override
	public void release() {
		if( isReleased2() ) return;
		out = null;
		super.release();
	}

	public void write( XmlNode element ) throws IOException {
		if( out == null ) return;
		writeNode( element, out );
		out.flush();		
	}

	private void writeNode( XmlNode node, XmlSink out ) {
		try {
			if( node == null || out == null ) return;
			
			// A node with no code is written as the bare marker "</>" followed by a newline.
			if( node.getCode() == null ) {
				out.writeString( "</>\n" );
				return;
			}
			
			out.writeString( "<" );
			out.writeString( node.getCode() );
			
			XmlAttributes attributes = node.getAttributes();
			// Holding the attribute object's monitor for the whole loop keeps other synchronized
			// access, such as AttributeMap's methods, from changing it between size and
			// getAttribute.
			synchronized( attributes ) {
				for( int i=0; i < attributes.size(); i++ ) {
					XmlAttribute a = attributes.getAttribute( i );
					out.writeString( " " );
					out.writeString( a.getName() );
					out.writeString( "=\"" );
					out.writeString( a.getValue() );
					out.writeString( "\"" );
				}
			}
							
			final Vector children = node.getChildren();
			String value = node.getValue();
			final String text = node.getText();
			
			// Empty-element form: e.g. code "a" with no children, value or text gives "<a/>"; an
			// empty children vector counts as no children.
			if( ( children == null || children.size() ==  0 ) && value == null && text == null ) {
				out.writeString( "/>\n" );
				return;
			}
			
			out.writeString( ">\n" );
	
			if( value != null ) {
				// replace CDATA delimiters inside the value so the section stays well formed
				if (value.contains("<![CDATA["))
				{
					value = value.replace("<![CDATA[", "[CDATA_BEGINING]");
				}
				if (value.contains("]]>"))
				{
					// E.g. "x]]>y" becomes "x[CDATA_END]y", so the section is not closed early.
					value = value.replace("]]>", "[CDATA_END]");
				}	
						
				out.writeString( "<![CDATA[" );
				out.writeString( value );
				out.writeString( "]]>\n" );
			}
			
			if( text != null ) {  
				// Text is written as stored, with no escaping, on its own line.
				out.writeString( text ); 
				out.writeString( "\n" );
			}
			
			if( children != null ) {
				for( int i=0; i < children.size(); i++ ) {
					XmlNode child = (XmlNode)children.elementAt( i );
					// Null children are skipped, and recursion depth follows the depth of the
					// tree.
					if( child != null ) writeNode( child, out );
				}
			}
			
			out.writeString( "</" );
			out.writeString( node.getCode() );
			out.writeString( ">\n" );
			
		} catch( Throwable e ) {
			// Errors inside a node are reported and not thrown, so the output may be cut short at
			// that point and write still flushes; only the flush's IOException reaches the caller.
			ErrorReporter.report( e, getClass(), "write xml node:" + node.getCode() );
		}
	}
		
}
