/*
 * Settings pane for the Java path: a labelled text field, a search button that opens a file
 * chooser, and a reset button that refills the field with the Java home found by JavaLocator.
 * loadSettings copies the stored value into the field, and saveSettings writes it back through
 * ExtensionData's main-class accessors. A value equal to the detected Java home is stored as null,
 * and loadSettings turns null back into that Java home. Both buttons send their command strings to
 * actionPerformed.
 */
package CVS.extension;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.apache.commons.io.FilenameUtils;

class JavaSettingsPane extends ComponentPanel implements StringActionListener {
  // Fields -----------------------------------------------------------

  private ExtensionData    settings;
  private JTextField       pathField;
  private IconButton       searchButton;
  private IconButton       resetButton;

  // Init / release ---------------------------------------------------

  public JavaSettingsPane(final ExtensionData settings) {
    super();
    this.settings = settings;
    pathField = new JTextField();
    // "path" and "reset" are the command strings that actionPerformed tests for.
    searchButton = new IconButton("path", IconLoader.loadIcon("search"));
    resetButton = new IconButton("reset", IconLoader.loadIcon("Refresh"));

    searchButton.addListener(this);
    resetButton.addListener(this);
    buildUi();
  }

  @Override
  public void destroy() {
    if (canClose()) return;

    searchButton.removeListener(this);
    resetButton.removeListener(this);
    searchButton.dispose();
    resetButton.dispose();
    settings = null;
    super.destroy();
  }

  // Building UI ------------------------------------------------------

  private void buildUi() {
    try {
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      // Row height is the font height plus 5, never below 20; e.g. a height of 12 gives 17, raised
      // to 20, while 18 gives 23.
      int vh = FallbackFont.getMetrics(font).getHeight() + 5;
      vh = Math.max(20, vh);

      pathField.setFont(font);
      pathField.setPreferredSize(new Dimension(100, vh));
      searchButton.setFixedSize(50, vh);
      resetButton.setFixedSize(50, vh);

      ComponentPanel pathPane = new ComponentPanel();
      pathPane.setLayout(new BorderLayout(5, 5));
      pathPane.add(pathField, BorderLayout.CENTER);
      pathPane.add(searchButton, BorderLayout.EAST);

      ComponentPanel titlePane = new ComponentPanel();
      titlePane.setLayout(new BoxLayout(titlePane, BoxLayout.X_AXIS));
      titlePane.add(new AutoSizeLabel(Messages.getMessage("Properties", "Path:")));
      titlePane.add(Box.createHorizontalGlue());
      titlePane.add(resetButton);

      // Two equal rows: the label with the reset button pushed right by glue, then the path field
      // with the search button at its right.
      setLayout(new GridLayout(2, 1, 5, 5));
      add(titlePane);
      add(pathPane);

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extensions - build java setup pane");
    }
  }

  // ActionListener interface -----------------------------------------

  @Override
  public void actionPerformed(final String command) {
    if (command == "path") {
      // The chooser starts from the field's current text; a cancelled or failed choice returns
      // null and leaves the field unchanged.
      String path = chooseFolder(pathField.getText());
      if (path != null) {
        pathField.setText(path);
      }
    } else if (command == "reset") {
      String javaPath = JavaLocator.getInstance().getJavaHome();
      if (javaPath != null) {
        pathField.setText(javaPath);
      } else {
        // No detected Java home clears the field.
        pathField.setText("");
      }
    }
  }

  // Private ----------------------------------------------------------

  private String chooseFolder(String path) {
    String result = null;

    try {
      File dir = null;

      // If normalize returns null, dir stays null and the Java home fallback below is used.
      if (path != null) {
        path = FilenameUtils.normalize(path);
        if (path != null) dir = new File(path);
      }

      // Fall back to the Java home when there is no usable path or the directory does not exist.
      if (path == null || !dir.exists()) {
        String javaPath = JavaLocator.getInstance().getJavaHome();
        if (javaPath != null) {
          dir = new File(javaPath);
        }
      }

      JFileChooser fc = new JFileChooser();
      // Only files accepted by JavaExeFileFilter can be picked, since the accept-all filter is
      // removed.
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setAcceptAllFileFilterUsed(false);
      fc.addChoosableFileFilter(new JavaExeFileFilter());
      // The start directory is set only when it exists; otherwise the chooser keeps its own
      // default.
      if (dir != null && dir.exists()) {
        fc.setCurrentDirectory(dir);
      }

      int action = fc.showOpenDialog(this);
      if (action != JFileChooser.APPROVE_OPTION) return null;

      File file = fc.getSelectedFile();
      result = file.getAbsolutePath();

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - selection of folder where to Start in");
    }

    return result;
  }

  // Public -----------------------------------------------------------

  public void loadSettings() {
    try {
      // Does nothing once destroy has cleared settings.
      if (settings == null) return;

      String path = settings.getMainClass();
      // A stored null means the detected Java home is used; if that is also null the field keeps
      // its text.
      if (path == null) {
        path = JavaLocator.getInstance().getJavaHome();
      }

      if (path != null) {
        pathField.setText(path);
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - load the java setup from settings");
    }
  }

  public void saveSettings() {
    try {
      String path = pathField.getText();

      // A value equal to the detected Java home is saved as null, which loadSettings turns back
      // into the current Java home.
      if (path.equals(JavaLocator.getInstance().getJavaHome())) {
        settings.setMainClass((String)null);
      } else {
        settings.setMainClass(path);
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extension - save the java setup to settings");
    }
  }
}
