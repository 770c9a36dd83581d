/*
 * Names launch targets, each constant holding the address that WebStartLauncher passes to javaws.
 */
package CVS.util;

public enum WebStartEnvironment 
{
	WebICE(WebStartLauncher.WEB_START_URL);

	private String url;
	
	WebStartEnvironment(String url)
	{
		this.url = url;
	}

	String getUrl() {
		return url;
	}
}
