/*
 * Loads the native DDEThread.dll once, when canLoad's build-type, bitness and Windows checks pass,
 * and records success in a shared flag that isLoaded reports. initialize caches the first native
 * result, and updateNameService keeps a callback list in step with native name-service calls.
 */
package CVS;

import CVS.dde.DdeLink;
import CVS.util.ConsoleLogger;
import CVS.util.MemoryTool;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/** DDE interface to a native library */
public class DDE {
    /**
     * Set true only after System.load returns; stays false on every failure path.
     */
    private static boolean loaded = false;

    /** Loads the native library. */
    public static void load() {
        if (!loaded && canLoad()) {
            try {
                String path = CVSApplication.getWorkingFolder() + "DDEThread.dll";
                if(Files.exists(Paths.get(path))){
                    ConsoleLogger.println("Loading DDE from path: " + path);
                    System.load(path);
                    loaded = true;
                    ConsoleLogger.println("DDEThread.dll loaded successfully");

                } else {
                    ConsoleLogger.println("File from path: " + path + " does not exists");
                    loaded = false;
                }
            } catch (Throwable e) {
                loaded = false;
                ConsoleLogger.println("Cannot load DDEThread.dll library. Ex: " + e);
            }
        }
    }

    /**
     * Checks run in the order install4j build, 64-bit JVM, then Windows; the first two log why
     * loading is skipped, while a non-Windows system returns false silently.
     */
    private static boolean canLoad(){
        boolean isInstall4j = BuildType.BUILD_TYPE_INSTALL4J.equals(ProductConfig.getBuildType());
        boolean is64 = is64BitJvm();

        if(isInstall4j) {
            ConsoleLogger.println("DDE was not loaded because the build type is Install4j");
            return false;
        }

        if(is64){
            ConsoleLogger.println("DDE was not loaded because the JVM is 64 bit");
            return false;
        }

        return OperatingSystem.WINDOWS.equals(OperatingSystem.detect());
    }

    /**
     * A max heap of 4 GiB (4294967296 = 2^32 bytes) or more counts as 64-bit. Below that, the
     * result depends on "64" appearing in os.arch.
     */
    private static boolean is64BitJvm(){
        Long maxMemory = MemoryTool.getMaxMemory();
        Long fourGigabytes = 4294967296L;

        if(maxMemory < fourGigabytes){
            // For example, os.arch "amd64" counts as 64-bit and "x86" does not.
            if(System.getProperty("os.arch").contains("64")){
                return true;
            }
            return false;
        }

        return true;
    }

    public static boolean isLoaded() {
        return loaded;
    }    

    // native interface

    private static native int DdeInitialize();

    public static native int DdeInitializeAsClient();

    public static native int DdeCreateStringHandleAsClient(int idInstance, String serviceName);

    private static native boolean DdeNameService(int idInstance, String serviceName, int registerFlags);

    public static native boolean DdePostAdvise(int idInstance, String serviceName, String item);

    private static Vector callbacks = new Vector();

    // cached result of the native initialization
    private static int initResult = Integer.MIN_VALUE;

    /**
     * Integer.MIN_VALUE means not yet initialized; a native result equal to it would not be
     * cached, so the call would repeat.
     */
    public static int initialize() {
        if (initResult != Integer.MIN_VALUE) {
            return initResult;
        }

        initResult = DdeInitialize();
        return initResult;
    }

    /**
     * Action 1 registers and 2 unregisters; other values return false with no native call. The
     * list is updated even when the native call fails.
     */
    public static boolean updateNameService(DdeLink callback, int id, String serviceName, int action) {
        switch (action) {
            case 1:
                callbacks.add(callback);
                return DdeNameService(id, serviceName, action);

            case 2:
                callbacks.remove(callback);
                return DdeNameService(id, serviceName, action);
        }
        return false;
    }
}
