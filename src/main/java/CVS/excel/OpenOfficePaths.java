/*
 * Finds the Calc executable. getOpenOfficePath returns the configured path when it passes
 * isValidCalcPath. Otherwise it returns a default found by findDefaultPath, or failing that one
 * the user picks in browseForPath, and only a browsed path is written back to the setting. A path
 * counts as valid only if the file exists and the text contains "scalc".
 */
package CVS.excel;

import CVS.GeneralSettings;
import CVS.OperatingSystem;
import CVS.properties.Property;
import CVS.util.FileUtils2;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class OpenOfficePaths {
   public OpenOfficePaths() {
   }

   public static final OpenOfficePathPanel createPathPanel() {
      return new OpenOfficePathPanel();
   }

   public static final String browseForPath() {
      JFileChooser chooser = new JFileChooser();
      // The chooser opens in the last folder saved under this key, or in the working directory if
      // none is saved.
      String path = FileUtils2.getLastFolderPath("OpenOfficePathSelector");
      if (path != null) {
         chooser.setCurrentDirectory(new File(path));
      } else {
         chooser.setCurrentDirectory(new File("."));
      }

      if (OperatingSystem.detect() == OperatingSystem.MAC) {
         chooser.setDialogTitle("Select OpenOffice .app bundle");
      } else {
         chooser.setDialogTitle("Select OpenOffice Calc path");
      }

      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setAcceptAllFileFilterUsed(false);
      int returnVal = chooser.showOpenDialog(null);
      // Any result other than 0 (approve), such as cancel or a dialog error, returns null.
      if (returnVal != 0) {
         return null;
      } else {
         File selectedFile = chooser.getSelectedFile();
         // A chosen directory is remembered as itself, and a chosen file by its parent folder.
         if (selectedFile.isDirectory()) {
            FileUtils2.saveLastFolderPath(selectedFile.getAbsolutePath(), "OpenOfficePathSelector");
         } else if (selectedFile.isFile()) {
            FileUtils2.saveLastFolderPath(selectedFile.getParent(), "OpenOfficePathSelector");
         }

         String newPath = selectedFile.getAbsolutePath();
         // On Mac the user selects the .app bundle, so the executable path inside it is appended:
         // a bundle path ending in ".app" becomes that path followed by Contents, MacOS and scalc.
         if (OperatingSystem.detect() == OperatingSystem.MAC) {
            newPath = newPath + File.separatorChar + "Contents" + File.separatorChar + "MacOS" + File.separatorChar + "scalc";
         }

         if (!isValidCalcPath(newPath)) {
            returnVal = JOptionPane.showConfirmDialog(null, "Invalid OpenOffice Calc path. Do you want to retry ?", "Wrong Calc Path", JOptionPane.YES_NO_OPTION);
            // Yes (0) opens a fresh chooser through recursion, starting in the folder just saved.
            // No or closing the dialog returns null.
            if (returnVal == 0) {
               return browseForPath();
            } else {
               return null;
            }
         } else {
            return newPath;
         }
      }
   }

   public static boolean isValidCalcPath(String path) {
      try {
         File f = new File(path);
         return f.exists() && path.contains("scalc");
      } catch (Throwable e) {
         return false;
      }
   }

   public static String getConfiguredPath() {
      Property p = GeneralSettings.getInstance().getProperties().getProperty("Open Office Path");
      return p == null ? null : String.valueOf(p.getValue());
   }

   public static String findDefaultPath() {
      String path;
      // Windows first asks ExcelRegistry for the Calc path, then tries fixed locations on C: and
      // D:. Each probe sits in its own try, so an exception, including one from a null path, falls
      // through to the next probe.
      if (OperatingSystem.detect() == OperatingSystem.WINDOWS) {
         try {
            path = ExcelRegistry.getOfficeCalcPath();
            File f = new File(path);
            if (f.exists()) {
               return f.getAbsolutePath();
            }
         } catch (Throwable ignored) {
         }

         try {
            path = "C:" + File.separatorChar + "Program Files" + File.separatorChar + "OpenOffice.org 3" + File.separatorChar + "program" + File.separatorChar + "scalc.exe";
            File f = new File(path);
            if (f.exists()) {
               return f.getAbsolutePath();
            }
         } catch (Throwable ignored) {
         }

         try {
            path = "D:" + File.separatorChar + "Program Files" + File.separatorChar + "OpenOffice.org 3" + File.separatorChar + "program" + File.separatorChar + "scalc.exe";
            File f = new File(path);
            if (f.exists()) {
               return f.getAbsolutePath();
            }
         } catch (Throwable ignored) {
         }
      }

      if (OperatingSystem.detect() == OperatingSystem.MAC) {
         try {
            path = "/Applications/OpenOffice.org.app" + File.separatorChar + "Contents" + File.separatorChar + "MacOS" + File.separatorChar + "scalc";
            File f = new File(path);
            if (f.exists()) {
               return f.getAbsolutePath();
            }
         } catch (Throwable ignored) {
         }
      }

      if (OperatingSystem.detect() == OperatingSystem.LINUX) {
         try {
            path = "/usr/lib/openoffice/program/scalc";
            File f = new File(path);
            // Linux has a single candidate, so a missing file returns null at once.
            return !f.exists() ? null : f.getAbsolutePath();
         } catch (Throwable ignored) {
         }
      }

      return null;
   }

   public static String getOpenOfficePath() {
      Property p = GeneralSettings.getInstance().getProperties().getProperty("Open Office Path");
      // A missing setting returns null without probing defaults or asking the user.
      if (p == null) {
         return null;
      } else {
         String path = String.valueOf(p.getValue());
         if (!isValidCalcPath(path)) {
            String defPath = findDefaultPath();
            if (defPath == null) {
               defPath = browseForPath();
               if (defPath == null) {
                  return null;
               } else {
                  p.setValue(defPath);
                  return defPath;
               }
            } else {
               // A default that is found is returned but not stored in the setting.
               return defPath;
            }
         } else {
            return path;
         }
      }
   }
}
