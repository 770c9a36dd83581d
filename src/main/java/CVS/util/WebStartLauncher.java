/*
 * Starts a Java Web Start application for a chosen environment by running the javaws command as a
 * separate process; failures are reported, not thrown.
 */
package CVS.util;

import CVS.OperatingSystem;

/**
 * Launches JNLP applications through Java Web Start.
 */
public class WebStartLauncher {
	
	final static String WEB_START_URL =
		"http://jar.staging.example/12.100/12.100.41/app.jnlp?env=environments/perftest";
	public final static WebStartEnvironment DEFAULT_ENVIRONMENT = WebStartEnvironment.WebICE;
	
	/** Singleton instance. */
	private static WebStartLauncher instance;
	
	/** Singleton accessor. */
	public static WebStartLauncher getInstance()
	{
		if (instance == null)
		{
			instance = new WebStartLauncher();			
		}
		return instance;
	}
		
	/** Default constructor. */
    private WebStartLauncher() {}

    public void launch(WebStartEnvironment env)
    {
        // Launch to the Web Start launcher
    	launchUrl(env.getUrl());
    }

    private void launchUrl(String url) {
    	Runtime runtime = Runtime.getRuntime();
        String[] cmdArray = null;
        try {
            String[] command = null;

            // On Windows the command goes through cmd /c, with javaws and the address joined into
            // one string; elsewhere javaws runs directly with the address as its argument.
            if(OperatingSystem.detect() == OperatingSystem.WINDOWS) {
                cmdArray = new String[3];
                cmdArray[0] = "cmd";
                cmdArray[1] = "/c";
                cmdArray[2] = "javaws " + url;
            } else {
                cmdArray = new String[2];
                cmdArray[0] = "javaws";
                cmdArray[1] = url;
              }

            // The process is started and not waited for, so launch returns at once.
            runtime.exec(cmdArray);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
	}	

}
