/*
 * Lazily created singleton that holds a per-run temporary folder path under the working folder's
 * settings directory. The folder is named tmp_ plus the creation time in milliseconds. Building
 * the instance deletes tmp_ folders there whose embedded time is more than ten days old.
 * disposeInstance deletes this run's folder and drops the instance, so the next getInstance builds
 * a new one with a new name. Only the path is produced here; the folder itself is never created by
 * this class.
 */
package CVS.quotes;

import CVS.CVSApplication;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class TempDirManager
{
   private static final String SETTINGS_DIR = CVSApplication.getWorkingFolder() + 
         "settings" + File.separatorChar;
   private static TempDirManager instance = null;
   
   private String tempDir;

   public static TempDirManager getInstance()
   {
      if (instance==null)
         instance = new TempDirManager();
      return instance;
   }
   
   /**
    * Has the same effect as getInstance: it creates the instance when absent and returns it.
    */
   public static TempDirManager ensureInstance()
   {
      if (instance==null)
         getInstance();
      return instance;
   }
   
   public static void disposeInstance()
   {
      if (instance!=null)
      {
         instance.deleteTempDir();
         instance = null;
      }
   }
   
   private TempDirManager()
   {
      super();
      String dirName = String.valueOf(System.currentTimeMillis());
      // Example: a start time of 1700000000000 gives settings/tmp_1700000000000/ under the working
      // folder.
      this.tempDir = SETTINGS_DIR + "tmp_" + dirName + File.separatorChar;
      
      // remove tmp dirs of more than 10 days
      File settingsDir = new File(SETTINGS_DIR);
      if (settingsDir.exists() && settingsDir.isDirectory())
      {
         File[] files = settingsDir.listFiles();
         File file;
         String fileName;
         long fileTime;
         Calendar calendar;
         for (int i=0; i<files.length; i++)
         {
            fileName = files[i].getName();
            file = files[i];
            // Plain files and folders without the tmp_ prefix are left alone.
            if (!file.exists() || !file.isDirectory() || !fileName.startsWith("tmp_"))
               continue;
            try
            {
               // substring(4) strips the "tmp_" prefix. A name that is not a number throws, and
               // that folder is skipped silently by the catch.
               fileTime = Long.parseLong(fileName.substring(4, fileName.length()));
               calendar = Calendar.getInstance();
               calendar.setTime(new Date(fileTime));
               // Ten calendar days are added in the default time zone. For example, tmp_1000
               // becomes eligible once the current time passes 1000 ms plus ten days.
               calendar.add(Calendar.DATE, 10);
               fileTime = calendar.getTimeInMillis();
               if (System.currentTimeMillis() - fileTime > 0)
                  deleteRecursively(file);
            }
            catch (Throwable e){}
         }
      }
   }
   
   private void deleteTempDir()
   {
      File tmpDir = new File(tempDir);
      if (tmpDir.exists() && tmpDir.isDirectory())
      {
         deleteRecursively(tmpDir);
      }
   }
   
   public String getTempDir()
   {
      return tempDir;
   }
   
   /**
    * Children are removed before the folder itself, because File.delete does not remove a
    * non-empty directory. Individual delete failures are ignored.
    */
   private void deleteRecursively(File fileOrFolder)
   {
      File[] files = fileOrFolder.listFiles();
      for (int i=0; i<files.length; i++)
      {
         if (files[i].isDirectory())
            deleteRecursively(files[i]);
         else
            files[i].delete();
      }
      fileOrFolder.delete();
   }
}
