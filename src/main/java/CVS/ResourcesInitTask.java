/*
 * Worker that sets IconLoader's active icon version and, for V2021 or V2024, preloads that icon
 * set. LEGACY sets only the version, and any other value changes nothing. The version is set
 * before preloading, so lookups made during the preload already use it.
 */
package CVS;

import CVS.M.panels.LayoutVersion;
import CVS.icons.IconSet2021;
import CVS.icons.IconSet2024;
import CVS.util.WorkerThread;

class ResourcesInitTask extends WorkerThread
{
   final LayoutVersion version;

   ResourcesInitTask(String name, LayoutVersion version)
   {
      super(name);
      this.version = version;
   }

   @Override
   public void doWork()
   {
      if (version == LayoutVersion.V2021)
      {
         IconLoader.iconVersion = LayoutVersion.V2021;
         IconSet2021.getInstance().preload();
      } else if (version == LayoutVersion.V2024)
      {
         IconLoader.iconVersion = LayoutVersion.V2024;
         IconSet2024.getInstance().preload();
      } else if (version == LayoutVersion.LEGACY)
      {
         IconLoader.iconVersion = LayoutVersion.LEGACY;
      }
   }
}
