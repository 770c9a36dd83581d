/*
 * Resolves icon names to ImageIcons from several icon sets, choosing the search order by the
 * static iconVersion that ResourcesInitTask sets on a worker thread after initResources. Each
 * lookup tries the sets for the active layout version first and then falls back to the others, so
 * a name missing from one set can still resolve. Sized lookups ask the versioned sets for a scaled
 * icon and otherwise scale a plain lookup to whole pixels through ScaledIconTask. Until the init
 * task has run, iconVersion is null and loadIcon returns null.
 */
package CVS;

import CVS.M.panels.LayoutVersion;
import CVS.collections.ArrayWrapper;
import CVS.icons.IconSet2021;
import CVS.icons.IconSet2024;
import CVS.icons.LegacyFallbackIconSet;
import CVS.icons.LegacyIconSet;
import CVS.icons.SvgImageLoader;
import CVS.util.ErrorReporter;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class IconLoader
{
   private IconLoader()
   {
   };

   public static final ArrayWrapper CATEGORIES = new ArrayWrapper(
         new String[] { "Agricultural", "Currencies", "Energy", "Financial",
               "Indices", "Metals", "Stock", "Weather" });
   /**
    * Set by ResourcesInitTask on its worker thread; null before that.
    */
   static LayoutVersion iconVersion;

   /**
    * Returns at once; the version is applied, and V2021 or V2024 icons are preloaded, on the
    * started worker thread.
    */
   public static void initResources(LayoutVersion version)
   {
      ResourcesInitTask initTask = new ResourcesInitTask("Resources Init", version);
      initTask.start();
   }

   public static ImageIcon loadIcon(String name)
   {
      if (name == null)
         return null;

      ImageIcon resource = null;
      // V2024 counts only while the feature gate is on; with the gate off and iconVersion V2024,
      // no block below matches and the result is null.
      if (FeatureGate.isV2024Enabled() && iconVersion == LayoutVersion.V2024)
      {
         resource = loadIconFrom(name, LayoutVersion.V2024);

         if (resource == null)
         {
            resource = loadIconFrom(name, LayoutVersion.V2021);
         }

         if (resource == null)
         {
            resource = loadIconFrom(name, LayoutVersion.LEGACY);
         }
      }

      // The search order here is V2021, legacy, V2024; in the next block it is legacy, V2021,
      // V2024.
      if (iconVersion == LayoutVersion.V2021)
      {
         resource = loadIconFrom(name, LayoutVersion.V2021);
         
         if (resource == null)
         {
            resource = loadIconFrom(name, LayoutVersion.LEGACY);
         }
         
         if (resource == null)
         {
            resource = loadIconFrom(name, LayoutVersion.V2024);
         }
      }

      if (iconVersion == LayoutVersion.LEGACY)
      {
         resource = loadIconFrom(name, LayoutVersion.LEGACY);

         if (resource == null)
         {
            resource = loadIconFrom(name, LayoutVersion.V2021);
         }
         if (resource == null)
         {
            resource = loadIconFrom(name, LayoutVersion.V2024);
         }
      }
      return resource;
   }

   private static ImageIcon loadIconFrom(String name, LayoutVersion version)
   {
      ImageIcon resource;
      // The default branch serves LEGACY and any other version, trying the legacy set first and
      // then the legacy fallback set.
      switch (version)
      {
         case V2021:
            resource = IconSet2021.getInstance().getIcon(name);
            break;
         case V2024:
            resource = IconSet2024.getInstance().getIcon(name);
            break;
         default: //legacy
            resource = LegacyIconSet.getInstance().getIcon(name);
            if (resource == null)
            {
               resource = LegacyFallbackIconSet.getInstance().getIcon(name);
            }
      }
      return resource;
   }

   /**
    * The same as loadIcon, and loadIconSized with equal sides.
    */
   public static ImageIcon getIcon(String name)
   {
      return loadIcon(name);
   }

   public static ImageIcon loadIconWithSize(String name, int size)
   {
      return loadIconSized(name, size, size);
   }

   public static ImageIcon loadIconScaled(String name, float scaleFactor)
   {
      return IconLoader.loadIconSized(name, scaleFactor, scaleFactor);
   }

   public static ImageIcon loadIconSized(String name, float width,
         float height)
   {
      return loadIconForVersion(name, width, height, iconVersion);
   }

   /**
    * With the gate on, V2024 tries the 2024 set and then the 2021 set, and V2021 tries them in the
    * reverse order. Any other version, or a miss, falls through to loadIconPixels with sizes
    * rounded to the nearest integer, so 15.6 by 16.4 becomes 16 by 16. That path looks the name up
    * by the global iconVersion, not by version.
    */
   public static ImageIcon loadIconForVersion(String name, float width,
         float height, LayoutVersion version)
   {
      ImageIcon icon = null;
      if (name != null)
      {
         if (FeatureGate.isV2024Enabled() && version == LayoutVersion.V2024)
         {
            icon = IconSet2024.getInstance().getScaledIcon(name, width, height);

            if (icon == null)
            {
               icon = IconSet2021.getInstance().getScaledIcon(name, width, height);
            }
         }
         if (version == LayoutVersion.V2021)
         {
            icon = IconSet2021.getInstance().getScaledIcon(name, width, height);
            
            if (icon == null)
            {
               icon = IconSet2024.getInstance().getScaledIcon(name, width, height);
            }
         }
         if (icon == null)
         {
            icon = loadIconPixels(name, Math.round(width), Math.round(height));
         }
      }
      return icon;
   }

   /**
    * execute is called directly, so scaling runs on the caller's thread and the result field is
    * already set when it is read.
    */
   public static ImageIcon loadIconPixels(String imageName, int width,
         int height)
   {
      ScaledIconTask scaledIconTask = new ScaledIconTask(imageName, width, height);
      scaledIconTask.execute();  
      return scaledIconTask.icon;

   }

   /**
    * The icon of a given icon set at the given size; the same as loadIconForVersion.
    */
   public static ImageIcon loadIconPixels(String imageName, int width,
         int height, LayoutVersion version)
   {
      return loadIconForVersion(imageName, width, height, version);
   }

   /**
    * A path ending in .svg, in any letter case, is rendered through SvgImageLoader; any other path
    * goes to ImageIcon's file constructor, and the path also becomes the description. A missing
    * file, or any error (whose stack trace is printed), gives null.
    */
   public static ImageIcon loadFileIcon(String chartTypeIcon)
   {
      ImageIcon resource = null;
      try
      {
         File file = new File(chartTypeIcon);
         if (file.exists())
         {

            if (chartTypeIcon.toLowerCase().endsWith(".svg"))
            {
               URL url = file.toURI().toURL();
               resource = new ImageIcon(SvgImageLoader.loadImage(url), chartTypeIcon);
            } else
            {
               resource = new ImageIcon(chartTypeIcon, chartTypeIcon);
            }
         }

      } catch (Throwable th)
      {
         th.printStackTrace();
      }
      return resource;
   }

   /**
    * With V2024 active, the colored 2024 icon is preferred; otherwise the plain 2021 icon is
    * returned even if it is null. With V2021, a miss falls back to loadIcon's full search. Any
    * error is reported and gives null.
    */
   public static ImageIcon loadAlarmIcon(String name)
   {
      ImageIcon resource;
      try
      {
         if (FeatureGate.isV2024Enabled() && iconVersion == LayoutVersion.V2024)
         {
            resource = IconSet2024.getInstance().getColoredIcon(name);
            if (resource != null)
            {
               return resource;
            }

            resource = IconSet2021.getInstance().getIcon(name);
            return resource;
         } else if (iconVersion == LayoutVersion.V2021)
         {
            resource = IconSet2021.getInstance().getIcon(name);
            if (resource != null)
            {
               return resource;
            }
         }
         return IconLoader.loadIcon(name);

      } catch (Throwable ex)
      {
         ErrorReporter.report(ex, IconLoader.class," Exception when trying to load colored chart alarm icon");
      }
      return null;
   }

}
