/*
 * Reads the What's New settings for a language from config_whatsnew_url.xml in the settings folder
 * and keeps one instance per language code. With no file or no root node, the feature stays
 * enabled and the URL stays null. When the file loads, the feature is enabled only if the enabled
 * attribute is true, ignoring case.
 */
package CVS;

import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.net.URL;
import java.util.Hashtable;

/**
 * WhatsNew URL Config
 *

 */

public class WhatsNewConfig{

	private static Hashtable instances = null;
	
	private boolean enabled = true;
	
	private URL url = null;


	public static WhatsNewConfig getInstance( String langCode ){
		
		Object instance = null;
		if( instances == null ){
			synchronized( WhatsNewConfig.class ){
				if( instances == null ){
					instances = new Hashtable();
				}
			}
		}
		// Instances are cached per language code, so the file is read once per code.
		instance = instances.get( langCode );
		if( instance == null ){
			instance = new WhatsNewConfig( langCode );
			instances.put( langCode, instance );
		}
		
		return (WhatsNewConfig)instance;
	}


	private WhatsNewConfig( String langCode ){
		super();
		
		try{
			String path = CVSApplication.getSettingsFolder() + "config_whatsnew_url.xml";
			XmlFile file = new XmlFile( path );
			if( file.exists() ){
				XmlNode node = file.load();
				if( node != null ){
					
					enabled = false;
					String str = node.getAttribute( "enabled" );
					if( str != null && str.equalsIgnoreCase( "true" ) ){
						enabled = true;
					}
					
					str = node.getAttribute( "url" );
					if( str != null ){
						try{
							String placeholder = "VERSION";
							int index = str.indexOf( placeholder );
							// The placeholder VERSION is replaced with the language code only when
							// it is found past the first character.
							if( index > 0 ){
								str = str.substring( 0, index ) + langCode + str.substring( index + placeholder.length() );
							}
							
							// PDF links get #toolbar=0 appended, and a malformed URL leaves url
							// null.
							if( str.endsWith( ".pdf" ) || str.endsWith( ".PDF" ) ){
								str += "#toolbar=0";
							}
							url = new URL( str );
						}catch( Exception x ){
							url = null;
						}
					}
				}
			}
		}catch( Throwable x ){
			ErrorReporter.report( x, getClass(), "Whats New - load URL config" );
		}
	}


	/**
	 * @return true if the feature is enabled.
	 */
	
	public boolean isEnabled(){
		return enabled;
	}


	/**
	 * @return URL to display.
	 */
	
	public URL getUrl(){
		return url;
	}

}
