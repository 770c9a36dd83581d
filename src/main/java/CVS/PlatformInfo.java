/*
 * Reports whether the JVM runs on macOS by checking that the os.name property starts with Mac;
 * callers share the one instance held by PlatformInfoHolder.
 */
package CVS;

public class PlatformInfo 
{
   PlatformInfo()
   {
   }

   public static PlatformInfo getInstance()
   {
      return PlatformInfoHolder.INSTANCE;
   }

   public boolean isMac()
   {
      if(getOsName().startsWith("Mac"))
      {
         return true;
      }else{
         return false;
      }
     
   }

   private String getOsName()
   {
      return System.getProperty("os.name");
   }
}
