/*
 * Gives the folder holding the code location this class was loaded from, through one lazily
 * created instance guarded by double-checked locking on a volatile field.
 */
package CVS;

import CVS.util.ErrorReporter;

import java.io.File;

/**
 * Singleton to retrieve the install folder of CVS.
 */
public class InstallLocation
{
    private static volatile InstallLocation instance = null;

     public static InstallLocation getInstance()
    {
        if (instance == null) {
            synchronized(InstallLocation.class){
                if(instance==null){
                    instance=new InstallLocation();
                }
            }
        }
        return instance;
    }
     
    private InstallLocation() {
    }

    public File getInstallFolder(){
        try{
            // Only "%20" is turned into a space; other percent escapes stay in the path.
            String location=getClass().getProtectionDomain().getCodeSource().getLocation().getPath().replaceAll("%20", " ");
            File jarFile=new File(location);
            return new File(jarFile.getParent());
        }catch(Throwable throwable){
            ErrorReporter.report(throwable, getClass(), "Exception when getting GUI installation folder");
        }
        // Null is returned after any failure is reported.
        return null;
    }
}
