/*
 * Static entry point that hands the path, language, category list and parent component to a new
 * ResourceExporter and starts it with startDefault.
 */
package CVS.translation.dialogs;

import CVS.Language;

import java.util.List;

import javax.swing.JComponent;

public class ExportLauncher {

   public static void launchExport(final String relativePath,
                                   final Language language,
                                   final List categories,
                                   final JComponent parent) {

      ResourceExporter exp = new ResourceExporter(relativePath, language, categories, parent);
      exp.startDefault();
   }

}
