/*
 * Deletes the chart cache folder's contents under the application's settings folder, keeping any
 * entry named drawing_glyphs. clearChartCache picks the thread. On the event thread it queues a
 * ClearCacheTask, which later calls back into clearChartCacheFiles. On any other thread it deletes
 * at once.
 */
package CVS.charts.cache;

import CVS.CVSApplication;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.io.File;

public class ChartCache {

   private ChartCache() {

   }

   public static void clearChartCache() {
      // Deferring keeps file deletion off the event thread; the task runs later through the
      // default context, so the cache may still exist when this returns.
      if (ThreadSupport.isOnEventThread()) {
         ContextRegistry.getOrCreateInstance().getDefaultContext().addTask(new ClearCacheTask());
      } else {
         clearChartCacheFiles();
      }
   }

   static void clearChartCacheFiles() {
      try {
         StringBuffer temp = new StringBuffer(CVSApplication.getSettingsFolder())
            .append("charts_cache")
            .append(File.separatorChar);
         File tmpDir = new File(temp.toString());
         // A missing cache folder, or a path that is not a directory, means there is nothing to
         // clear.
         if (!tmpDir.exists() || !tmpDir.isDirectory() || tmpDir.isFile()) {
            return;
         }
         File[] fileList = tmpDir.listFiles();
         if (fileList.length > 0) {
            for (File file : fileList) {
               if (!file.isFile() || file.isDirectory()) {
                  if (file.getName().equals("drawing_glyphs")) { //Drawing Glyphs should not be deleted.
                     continue;
                  }
                  // Only one level is removed: the children are deleted, then the folder. A
                  // non-empty nested folder makes its own delete and this folder's delete return
                  // false, and that result is ignored.
                  if (file.isDirectory()) {
                     String[] subFiles = file.list();
                     for (int k = 0; k < subFiles.length; k++) {
                        File subFile = new File(file.getPath(), subFiles[k]);
                        subFile.delete();
                     }
                     file.delete();
                  }
               } else {
                  file.delete();
               }
            }
         }
      } catch (Exception exp) {
         ErrorReporter.report(exp, ChartCache.class, "Clear chart cache");
      }
   }
}
