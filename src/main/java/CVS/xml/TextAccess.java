/*
 * Read and write access to a single text value.
 */
package CVS.xml;

public interface TextAccess {
	
	public String getText();
	
	public void setText( String t );
	
}
