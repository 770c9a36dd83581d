/*
 * Shows a small window after an export, telling the user the CSV files were written and offering
 * Open and Close buttons. The directory is kept in a package-visible field so OpenFolderListener
 * can open it when Open is pressed. Any exception while building the window is passed to
 * ErrorReporter rather than thrown from the constructor.
 */
package CVS.E.csvexport;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.orderentry3.OrderEntryWindow;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Label;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.WindowConstants;

public class ExportDonePanel
      extends OrderEntryWindow {
   /**
    * Read by OpenFolderListener when Open is pressed; cleared in cleanUp.
    */
   File directory;

   public ExportDonePanel(File f) {
      directory = f;

      try {
         setTitle("Open Exported Files Directory");
         setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
         setFont(font);
         setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

         OkCancelPane okCancelPane = new OkCancelPane(BoxLayout.X_AXIS, 0,
               Messages.getMessage("OrderEntry", "Open"),
               Messages.getMessage("OrderEntry", "Close"),
               IconLoader.loadIcon("ok"),
               IconLoader.loadIcon("Close Modern Large"));

         // The listener receives the pane's commands and hides this window before acting on them.
         okCancelPane.addListener(new OpenFolderListener(this));
         Label label = new Label("The CSV files have been successfully exported.\n" +
               "Click 'Open' to view the folder.", Label.CENTER);
         label.setFont(font);
         add(Box.createVerticalStrut(8));
         add(label);
         add(Box.createVerticalStrut(8));

         add(okCancelPane);
         add(Box.createVerticalStrut(6));

         // Layout is validated once, after all children have been added.
         validate();
         repaint();
      } catch (Exception e) {
         ErrorReporter.report(e, getClass());
      }
   }

   @Override
   public void cleanUp() {
      if (canClose()) {
         return;
      }
      super.cleanUp();
      directory = null;
   }
}
