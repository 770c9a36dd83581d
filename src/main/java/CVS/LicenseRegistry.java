/*
 * A lazily created singleton holding a fixed table of third-party library license entries keyed by
 * strings, filled once in the constructor. Each key maps to a LibraryLicense, and the getters read
 * one field of that entry each. getLibraryNames returns the keys in sorted order, so callers can
 * list them and then look each one up. A library with several licenses gets one extra entry per
 * additional license under a suffixed key, with an empty name, version and one empty URL.
 */
package CVS;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class LicenseRegistry
{
	/**
	 * Volatile, so a thread that sees a non-null instance in getInstance also sees it fully
	 * constructed.
	 */
	private static volatile LicenseRegistry instance;
	/**
	 * A raw Hashtable from key string to LibraryLicense; it is never changed after loadLicenses
	 * returns.
	 */
	private Hashtable licenses;

	private LicenseRegistry()
	{
		super();
		loadLicenses();
	}

	public static LicenseRegistry getInstance()
	{
		// Double-checked locking: the lock is taken only while no instance exists, and the second
		// check keeps two racing threads from each building one.
		if(instance == null)		
			synchronized(LicenseRegistry.class)
			{
				if(instance == null)		
					instance = new LicenseRegistry();
			}				
		
		return instance;
	}

	private void loadLicenses()
	{
		licenses = new Hashtable();

		// Despite the inline notes, not every key is a jar file name; some omit the extension and
		// one names no file. Callers should therefore use keys exactly as getLibraryNames returns
		// them.
		licenses.put("jsch-2.27.3.jar",					// Only the file name
				new LibraryLicense(this, "JSch",
						"https://opensource.org/license/BSD-3-Clause", "https://github.com/mwiede/jsch", "2.27.3",
						"BSD-Style License"));
		licenses.put("jakarta.mail-1.6.7.jar", 			// Only the file name
				new LibraryLicense(this, "Jakarta Mail",
						"https://www.eclipse.org/legal/epl-2.0/",
						"https://mvnrepository.com/artifact/com.sun.mail/jakarta.mail/1.6.7", "1.6.7", "Eclipse Public License"));
		// Secondary entries use a suffix after the main key, but the suffix style varies between
		// '-' and '_', so a secondary key cannot be derived from a main key by one rule.
		licenses.put("jakarta.mail-1.6.7.jar-second_license", // Only the file name plus a unique suffix identifier
				new LibraryLicense(this, "", "https://www.gnu.org/software/classpath/license.html", "", "",
						"GNU Classpath License"));
		licenses.put("jakarta.mail-1.6.7.jar-third_license", // Only the file name plus a unique suffix identifier
				new LibraryLicense(this, "", "https://www.eclipse.org/org/documents/edl-v10.php", "", "",
						"Eclipse Distribution License"));
				
		licenses.put("jakarta.json-api-2.1.3",
				new LibraryLicense(this, "Jakarta JSON API",
						"https://www.eclipse.org/legal/epl-2.0/",
						"https://github.com/jakartaee/jsonp-api", "2.1.3", "Eclipse Public License"));
		licenses.put("jakarta.json-api-2.1.3_second_license",
				new LibraryLicense(this, "", "https://www.gnu.org/software/classpath/license.html", "", "",
						"GNU Classpath License"));
		
		licenses.put("parrson-1.1.7",
				new LibraryLicense(this, "Parrson",
						"https://www.eclipse.org/legal/epl-2.0/", "https://github.com/eclipse-ee4j/parsson", "1.1.7",
						"Eclipse Public License"));
		licenses.put("parsson-1.1.7_second_license",
				new LibraryLicense(this, "", "https://www.gnu.org/software/classpath/license.html", "", "",
						"GNU Classpath License"));
		
		licenses.put("apache-poi-5.4.1.jar",
				new LibraryLicense(this, "Apache POI", "https://www.apache.org/licenses/LICENSE-2.0", "https://mvnrepository.com/artifact/org.apache.poi/poi-ooxml/5.4.1", "5.4.1", "Apache License"));
		
		licenses.put("svg-batik-swing-1.19.jar",		// Only the file name
				new LibraryLicense(this, "SVG Batik Swing",
						"https://xmlgraphics.apache.org/batik/license.html",
						"https://github.com/apache/xmlgraphics-batik", "1.19", "Apache License"));
		licenses.put("basicplayer3.0.jar",				// Only the file name
				new LibraryLicense(this, "BasicPlayer",
						"https://opensource.org/license/lgpl-2-1",
						"https://mvnrepository.com/artifact/com.googlecode.soundlibs/basicplayer/3.0.0.0", "3.0",
						"GNU Public License"));
		
		licenses.put("commons-logging-api.jar",			// Only the file name
				new LibraryLicense(this, "Apache Commons Logging", "http://www.apache.org/licenses/",
						"https://mvnrepository.com/artifact/commons-logging/commons-logging-api/1.0.4", "1.0.4",
						"Apache License"));
		
		
		licenses.put("netty-4.2.14.jar",
				new LibraryLicense(this, "Netty", "https://github.com/netty/netty/blob/4.2/LICENSE.txt",
				"https://github.com/netty/netty", "4.2.14", "Apache License"));
		
		licenses.put("zlib",
				new LibraryLicense(this, "zlib", "http://www.zlib.net/zlib_license.html",
				"",
				"",
				"zlib License"));
		
		licenses.put("jacob.jar", 						// Only the file name
				new LibraryLicense(this, "Jacob",
						"https://github.com/freemansoft/jacob-project/blob/main/LICENSE.TXT",
						"https://github.com/freemansoft/jacob-project/", "1.20", "GNU Public License"));
		
		licenses.put("commons-text-1.14.0",
				new LibraryLicense(this, "Apache Commons Text",
						"https://www.apache.org/licenses/LICENSE-2.0", "https://github.com/apache/commons-text",
						"1.14.0", "Apache License"));

		licenses.put("google-oauth-client-1.39.0",
				new LibraryLicense(this, 
						"Google OAuth Client",
						"https://www.apache.org/licenses/LICENSE-2.0.txt",
						"https://mvnrepository.com/artifact/com.google.oauth-client/google-oauth-client/1.39.0",
						"1.39.0", "Apache License"));
				
		checkBuildType();
	}

	private void checkBuildType()
	{
		BuildType buildType = ProductConfig.getBuildType();
		if (! BuildType.BUILD_TYPE_EXCELSIOR.equals(buildType)) return;

		
	}

	public Vector getLibraryNames()
	{
		// Copies the keys into a new Vector and sorts them in natural String order. Changing the
		// result does not affect the registry, and a suffixed secondary key sorts right after a
		// main key that is its prefix, for example 'x.jar' before 'x.jar-second_license'.
		Vector names = new Vector(this.licenses.keySet());
		Collections.sort(names);
		return names;
	}

	public String getName(String licenseKey)
	{
		// Each getter expects a key from getLibraryNames. An unknown key makes the lookup return
		// null and the field access throw NullPointerException, and a null key throws from the
		// Hashtable itself.
		return ((LibraryLicense)this.licenses.get(licenseKey)).name;
	}

	public String getHomepage(String licenseKey)
	{
		return ((LibraryLicense)this.licenses.get(licenseKey)).homepage;
	}

	public String getSourceUrl(String licenseKey)
	{
		return ((LibraryLicense)this.licenses.get(licenseKey)).sourceUrl;
	}

	public String getVersion(String licenseKey)
	{
		return ((LibraryLicense)this.licenses.get(licenseKey)).version;
	}

	public String getLicense(String licenseKey)
	{
		return ((LibraryLicense)this.licenses.get(licenseKey)).license;
	}
}
