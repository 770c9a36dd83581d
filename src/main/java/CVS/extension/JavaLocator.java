package CVS.extension;

import CVS.OperatingSystem;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Locates the Java executable named by the JAVA_HOME environment variable.
 * 
 * <p>This singleton determines the java.exe (Windows) or java executable (Mac/Linux)
 * path below JAVA_HOME.
 * 
 * <p><strong>Cross-platform support:</strong>
 * <ul>
 *   <li>Windows: looks for "java.exe" in %JAVA_HOME%\bin\</li>
 *   <li>Mac/Linux: looks for "java" in $JAVA_HOME/bin/</li>
 * </ul>
 * 
 * <p>The Java path is cached after the first successful lookup. Subsequent calls
 * return the cached value immediately.
 */
class JavaLocator {
  
  // =========================================================================
  // PRIVATE FIELDS
  // =========================================================================
  
  /**
   * Cached path to java.exe or java.
   * 
   * <p>Once resolved, this value is reused for all subsequent calls.
   */
  private String cachedJavaHome;
  
  // Constructor
  JavaLocator() {
    // Instances are meant to come from getInstance, which returns the one held by
    // JavaLocatorHolder.
    super();
  }
  
  // =========================================================================
  // PUBLIC SINGLETON ACCESS
  // =========================================================================
  
  /**
   * Returns the singleton instance held by {@link JavaLocatorHolder}.
   * 
   * @return the singleton JavaLocator instance
   */
  public static JavaLocator getInstance() {
    return JavaLocatorHolder.INSTANCE;
  }
  
  // =========================================================================
  // PUBLIC API
  // =========================================================================
  
  /**
   * Returns the full path to the Java executable.
   * 
   * <p>Uses lazy initialization with caching:
   * <ol>
   *   <li>Check if already resolved (return cached value)
   *   <li>If not cached, attempt detection from JAVA_HOME
   *   <li>Cache the result for future calls
   * </ol>
   * 
   * @return the full path to the java executable, or null if not found
   */
  public synchronized String getJavaHome() {
    // Return cached value if already resolved
    if (cachedJavaHome != null) {
      return cachedJavaHome;
    }
    
    // Attempt to resolve the Java executable path
    cachedJavaHome = findJavaHome();
    
    // A null result is not cached, so every call retries the JAVA_HOME lookup until it succeeds. A
    // path once found is kept even if JAVA_HOME later changes.
    return cachedJavaHome;  
  }
  
  /**
   * Validates that a Java executable path points to a real file.
   * 
   * <p>Checks both existence and file type.
   * 
   * @param findJavaHome the path to validate
   * @return true if the path points to an existing file, false otherwise
   */
	private boolean isJavaExecutable(String findJavaHome) {
		// Safety check for null or empty string
		if (findJavaHome == null || findJavaHome.trim().isEmpty()) {
			// Whitespace-only paths are rejected as well as null and empty ones.
			return false;
		}
		
    try {
			File myFile = new File(findJavaHome);
					
      // A directory with the executable's name fails isFile, so only a regular file counts.
      // Execute permission is not checked here.
      return myFile.exists() && myFile.isFile();
    
		} catch (Throwable e) {
			// File system access issues (permissions, invalid path, etc.)
			// Treat as non-existent
			ErrorReporter.report(e, this.getClass(), "Extension API - Check file exists");
			// Any failure, unchecked ones included, is reported and turned into false, so callers
			// never see an exception.
			return false;
		} 
	}
  
  // =========================================================================
  // PRIVATE RESOLUTION LOGIC
  // =========================================================================
  
  /**
   * Attempts to find the Java executable path from the JAVA_HOME environment variable:
   * <ul>
   *   <li>Windows: %JAVA_HOME%\bin\java.exe
   *   <li>Mac/Linux: $JAVA_HOME/bin/java
   * </ul>
   * 
   * @return the full path to the Java executable, or null if not found or an error occurs
   */
  private String findJavaHome() {
    String javaExecutable = null;
    
    try {
      // Check JAVA_HOME environment variable
      String javaHome = System.getenv("JAVA_HOME");
      
      // An unset or blank JAVA_HOME yields null without reporting an error.
      if (javaHome != null && !javaHome.trim().isEmpty()) {
        // Determine executable name based on operating system
        String exeName = (OperatingSystem.detect() == OperatingSystem.WINDOWS)
            ? "java.exe" 
            : "java";
        
        // Construct executable path
        javaExecutable = javaHome + File.separator + "bin" + File.separator + exeName;
        
        // Verify that the path is valid
        				
				if (!isJavaExecutable(javaExecutable))  {
					// Example: JAVA_HOME "C:\jdk" on Windows gives "C:\jdk\bin\java.exe". If that
					// file does not exist, null is returned.
					return null;
				}        
        return javaExecutable;
      }
      
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "Extension - determine java path");
      // Errors are reported and mapped to null, the same result as a missing JAVA_HOME.
      return null;
    }
    
    return null;
  }
  
  
  /**
   * Reads the version and architecture string of a java executable.
   * 
   * <p>Executes <code>java -version</code> and takes the first quoted text of its
   * error output as the version.</p>
   * 
   * @param javaPath Full path to the java executable (java or java.exe)
   * @return A human-readable string containing the Java version, or the localized
   *         "Unknown" text if it fails
   */
  public String getJavaVersion(String javaPath) {
	    // Every failure path returns the localized "Unknown" text, never null.
	    try {
	        // Ensure the path exists and is valid
	        if (!isJavaExecutable(javaPath)) {
	            return Messages.getMessage("General", "Unknown");
	        }

	        // Launch java -version
	        Process process = new ProcessBuilder(javaPath, "-version").start();

	        // "java -version" writes its banner to the error stream, so only that stream is read.
	        // It is read to the end before waitFor, so the child process cannot block on a full
	        // pipe.
	        StringBuilder output = new StringBuilder();

	        try (BufferedReader reader =
	                new BufferedReader(new InputStreamReader(process.getErrorStream()))) {

	            String line;
	            while ((line = reader.readLine()) != null) {
	                // Lines are joined with spaces so the quoted version and the bit marker can be
	                // searched in one string.
	                output.append(line).append(" ");
	            }
	        }

	        // Wait for the process to finish
	        process.waitFor();

	        // Extract version inside quotes
	        String fullOutput = output.toString();
	        // Example: output `openjdk version "X.Y" ... 64-Bit Server VM` gives "X.Y 64-Bit".
	        // With no quote in the output, firstQuote is 0 and lastQuote is -1, so substring
	        // throws and the catch returns "Unknown".
	        int firstQuote = fullOutput.indexOf('"') + 1;
	        int lastQuote  = fullOutput.indexOf('"', firstQuote);
	        String version = fullOutput.substring(firstQuote, lastQuote);

	        // If no version found, abort
	        if (version.isEmpty()) {
	            return Messages.getMessage("General", "Unknown");
	        }

	        // Detect 64-bit from rest of the output
	        String arche = "";

	        // Matching ignores case. Any output without "64-bit" is reported as 32-Bit.
	        if (fullOutput.toLowerCase().contains("64-bit")) {
	            arche = " 64-Bit";  // leading space intentional
	        } else {
	            arche = " 32-Bit";  // leading space intentional
	        }

	        return version + arche;

	    } catch (Throwable e) {
	    	ErrorReporter.report(e,  this.getClass(), "Extension - Get Java Version");
	        return Messages.getMessage("General", "Unknown");
	    }	    
	}
}
