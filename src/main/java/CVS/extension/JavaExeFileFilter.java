package CVS.extension;

import CVS.OperatingSystem;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for locating the java executable (java.exe on Windows or java on Linux/Mac).
 * 
 * <p>This filter accepts:
 * <ul>
 *   <li>On Windows: Files named "java.exe" (case-insensitive)
 *   <li>On Mac/Linux: Files named "java" that are executable
 *   <li>All directories (to allow navigation)
 * </ul>
 * 
 * <p><strong>Platform differences:</strong>
 * <ul>
 *   <li>Windows executables have the .exe extension
 *   <li>Mac/Linux executables have no extension, only execute permissions
 * </ul>
 */
class JavaExeFileFilter extends FileFilter {
  
  // =========================================================================
  // PRIVATE FIELDS
  // =========================================================================
  
  /**
   * True if running on Windows, false on Mac/Linux.
   * Determined once at construction.
   */
  private final boolean isWindows;
  
  // =========================================================================
  // CONSTRUCTOR
  // =========================================================================
  
  /**
   * Creates a new Java executable file filter.
   * 
   * <p>Detects the operating system to determine which executable name
   * to accept (java.exe on Windows, java on Mac/Linux).
   */
  public JavaExeFileFilter() {
    // The operating system is read once here, so one filter instance always applies the rules of
    // the platform it was built on.
    super();
    
    // Detect OS once
    this.isWindows = OperatingSystem.detect() == OperatingSystem.WINDOWS;
  }
  
  // =========================================================================
  // FILE FILTER IMPLEMENTATION
  // =========================================================================
  
  /**
   * Returns a human-readable description of this filter.
   * 
   * <p>The description varies by platform:
   * <ul>
   *   <li>Windows: "java.exe"
   *   <li>Mac/Linux: "java executable"
   * </ul>
   * 
   * @return the filter description
   */
  @Override
  public String getDescription() {
    // The description names the same target that accept looks for on this platform.
    return isWindows ? "java.exe" : "java executable";
  }
  
  /**
   * Tests whether a file or directory should be displayed in the file chooser.
   * 
   * <p>Accepts:
   * <ul>
   *   <li>All directories (for navigation)
   *   <li>Windows: files named "java.exe" (case-insensitive)
   *   <li>Mac/Linux: files named "java" that are executable
   * </ul>
   * 
   * @param f the file to test
   * @return true if the file should be accepted, false otherwise
   */
  @Override
  public boolean accept(File f) {
    // Safety check
    if (f == null) {
      // A null file is rejected rather than throwing, so callers may pass entries unchecked.
      return false;
    }
    
    // Always accept directories for navigation
    if (f.isDirectory()) {
      // Directories are accepted on every platform, or the chooser could not descend into folders
      // such as bin.
      return true;
    }
    
    // On Windows: accept java.exe (case-insensitive)
    if (isWindows) {
      // Windows file names are case-insensitive, so "JAVA.EXE" and "Java.exe" match as well.
      return f.getName().equalsIgnoreCase("java.exe");
    }
    
    // On Mac/Linux: accept files named "java" that are executable
    if (f.getName().equals("java")) {
      // Elsewhere the name must be exactly "java" and the file must also have execute permission,
      // so a non-executable "java" is hidden.
      return f.canExecute();
    }
    
    // Any other regular file is hidden.
    return false;
  }
}
