/*
 * Reacts to the commands of the export-done window: "Cancel" only hides it, while "Ok" hides it
 * and opens its directory, reporting any Throwable from the open call instead of letting it
 * escape.
 */
package CVS.E.csvexport;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;

import java.util.Objects;

class OpenFolderListener
      implements StringActionListener {
   final ExportDonePanel panel;

   OpenFolderListener(ExportDonePanel panel) {
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void actionPerformed(String e) {
      if (e.equals("Cancel")) {
         panel.setVisible(false);
      } else if (e.equals("Ok")) {
         panel.setVisible(false);

         try {
            FileUtils2.openFile(panel.directory);
         } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "Opening exported file");
         }
      }
   }
}
