/*
 * Loads the JACOB native library on Windows, once per process. It copies the architecture-specific
 * DLL from the application's working folder to a temp file. It then points the jacob.dll.path
 * property at that copy and calls LibraryLoader.loadJacobLibrary. getInstance creates the single
 * loader lazily, with double-checked locking on a volatile field. Failures are logged, never
 * thrown.
 */
package CVS.excel.rtd;

import CVS.platform.log.OperatingSystem;
import CVS.platform.log.FileLogger;
import CVS.CVSApplication;

import com.jacob.com.LibraryLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class JacobLoader {
    private static volatile JacobLoader instance = null;

    public static JacobLoader getInstance() {
        if (instance == null) {
            synchronized (JacobLoader.class) {
                if (instance == null) {
                    instance = new JacobLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Also serves as the loaded marker: once it names an existing file, loadLibrary returns at
     * once. That includes the case where an earlier copy or load failed after the temp file was
     * created.
     */
    private File tempFile = null;

    private JacobLoader() {
    }

    public void loadLibrary() {
        if (this.tempFile != null && this.tempFile.exists()) {
            return;
        }
        if (OperatingSystem.detect() != OperatingSystem.WINDOWS) {
            return;
        }
        try {
            String arch = System.getProperty("os.arch");
            // A 64-bit JVM reports os.arch as amd64 or x86_64 and gets the x64 DLL. Any other
            // value falls back to the x86 DLL.
            String libraryName = arch.equals("amd64") || arch.equals("x86_64") ? "jacob-1.20-x64.dll" : "jacob-1.20-x86.dll";
            // The name is appended directly to the working-folder string, so that path must end
            // with a separator.
            File file = new File(CVSApplication.getWorkingFolder() + libraryName);
            if (file.exists()) {
                FileLogger.log("Library: loading " + file);
                this.tempFile = File.createTempFile("jacob", ".dll");
                try (FileInputStream fileInputStream = new FileInputStream(file);
                     FileOutputStream fileOutputStream = new FileOutputStream(this.tempFile)) {
                    byte[] buffer = new byte[8192];
                    int nRead = fileInputStream.read(buffer);
                    while (nRead != -1) {
                        fileOutputStream.write(buffer, 0, nRead);
                        nRead = fileInputStream.read(buffer);
                    }
                    fileOutputStream.close();
                    fileInputStream.close();
                    // The property is set before loadJacobLibrary so that the load picks up the
                    // temp copy.
                    System.setProperty("jacob.dll.path", this.tempFile.getAbsolutePath());
                    LibraryLoader.loadJacobLibrary();
                }
                catch (Throwable throwable) {
                    FileLogger.logExceptionInContext(throwable, this.getClass(), "Library: fail to load " + file);
                }
                this.tempFile.deleteOnExit();
            } else {
                FileLogger.log("Library: did not find " + file);
            }
        }
        catch (Exception exception) {
            FileLogger.logExceptionInContext(exception, this.getClass(), "Library: init");
        }
    }
}
