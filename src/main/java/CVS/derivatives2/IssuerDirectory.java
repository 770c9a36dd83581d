/*
 * Keeps a map from issuer code to issuer name, filled from an XML node named "issuers". Each child
 * node contributes one entry from its code and name attributes; lookupName reads the map and
 * release empties it before the superclass release.
 */
package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.Vector;

public class IssuerDirectory extends LifecycleObject{

	//--------------------------------------------------------------------------------

	private Hashtable issuers;

	//--------------------------------------------------------------------------------

	public IssuerDirectory(){
		// Keys and values are both Strings, put only by loadIssuers.
		issuers = new Hashtable();
	}

	//--------------------------------------------------------------------------------

	@Override
	public void release(){
		// A second release is a no-op, so the map is cleared once before super.release runs.
		if( isReleased2() ) return;
		clearIssuers();
		super.release();
	}

	//--------------------------------------------------------------------------------

	public void clearIssuers(){
		issuers.clear();
	}

	public void loadIssuers( XmlNode node ){
		try{
			// A null node or a node with another name leaves the map unchanged.
			if( ( node == null ) || !node.getCode().equals( "issuers" ) ){
				return;
			}
			Vector issuerv = node.getChildren();
			for( int i = 0; i < issuerv.size(); i++ ){
				XmlNode child = ( (XmlNode)issuerv.elementAt( i ) );
				String value = child.getAttribute( "code" );
				String name = child.getAttribute( "name" );
				// Children missing either attribute are skipped; a repeated code overwrites the
				// earlier name, and the map is not cleared first, so repeated loads merge.
				if( ( value != null ) && ( name != null ) ){
					issuers.put( value, name );
				}
			}
		} catch( Throwable e ){
			// Any failure, such as a child that is not an XmlNode, stops the loop, keeps entries
			// already added and is only reported.
			ErrorReporter.report( e, getClass(), "EQT - init issuers" );
		}
	}

	public String lookupName( String value ){
		// Returns null for an unknown code; a null code makes Hashtable.get throw
		// NullPointerException.
		return (String)issuers.get( value );
	}

	//--------------------------------------------------------------------------------
}
