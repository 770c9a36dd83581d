/*
 * Identifies the running operating system from the os.name property, caching the result after the
 * first detect call.
 */
package CVS;

import java.io.File;

public enum OperatingSystem{
   WINDOWS("win",""),
   LINUX("linux",""),
   MAC("mac",""),
   UNKNOWN("unknown","");

   private OperatingSystem(String _start,String _suffix){
      osKey=_start;
      suffix=_suffix;
   }

   private String osKey;
   private String suffix;
   private static OperatingSystem detected=null;

   public String getKey(){
      return osKey;
   }

   public static OperatingSystem detect(){
      if (detected==null){
         String os=System.getProperty("os.name");
         // Matching is by case-sensitive prefix, e.g. "Mac OS X" gives MAC and "SunOS" gives
         // UNKNOWN; a missing property also gives UNKNOWN.
         if (os==null)detected=OperatingSystem.UNKNOWN;
         else if (os.startsWith("Windows"))detected=OperatingSystem.WINDOWS;
         else if (os.startsWith("Linux"))detected=OperatingSystem.LINUX;
         else if (os.startsWith("Mac"))detected=OperatingSystem.MAC;
         else detected=OperatingSystem.UNKNOWN;
         return detected;
      }else
         return detected;
   }

   public static String getUserHomeDir(){
      // The trailing separator lets callers append a file name directly.
      return System.getProperty("user.home")+File.separator;
   }

}
