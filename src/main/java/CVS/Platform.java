package CVS;

import java.io.File;

/** The operating system the program runs on, read from the "os.name" system property. */
public enum Platform
{
   WINDOWS,
   MAC,
   LINUX,
   OTHER;

   public static Platform current()
   {
      String name = System.getProperty("os.name", "").toLowerCase();
      if (name.startsWith("windows"))
         return WINDOWS;
      if (name.startsWith("mac"))
         return MAC;
      if (name.contains("linux"))
         return LINUX;
      return OTHER;
   }

   /** The user's home directory, ending with a file separator. */
   public static String getHomeDirectory()
   {
      String home = System.getProperty("user.home");
      return home.endsWith(File.separator) ? home : home + File.separator;
   }
}
