/*
 * Popup that edits extension settings on a private clone: a Look section with background and
 * foreground color editors and a Java section with the path pane, above Ok and Cancel buttons. Ok
 * writes the path field into the clone and sets confirmed before asking to close; Cancel only
 * clears confirmed. Enter and Escape in any component of the content tree give the same commands
 * through a DialogKeyListener.
 */
package CVS.extension;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.TitledBorder;

class SettingsDialog extends PopupContent {
  // Fields --------------------------------------------------------------

  private DialogKeyListener  keyListener;

  private Settings           settings;
  private boolean            confirmed;

  private OkCancelPane       buttonBar;
  private JavaSettingsPane   javaPane;

  private ComponentPanel     contentPanel;

  // Init / release -------------------------------------------------------

  public SettingsDialog(final Settings settings, final ExtensionSettings handler) {
    super();

    // Edits go to this copy; the caller reads getSettings after checking isConfirmed.
    this.settings = (Settings)settings.clone();
    javaPane = new JavaSettingsPane(this.settings.getJavaSettings());
    buttonBar = new OkCancelPane();
    buttonBar.addListener(getActionListener());
    keyListener = new DialogKeyListener(this);

    // The layout must exist before the recursive key-listener walk, which starts at contentPanel.
    buildLayout();

    addKeyListenerRecursive(contentPanel, keyListener);
    // Fills the path field from the cloned settings, or from the detected Java home.
    javaPane.loadSettings();
  }

  @Override
  public void destroy() {
    if (canClose()) return;

    // The listener is removed from the same tree it was added to; buttonBar sits outside
    // contentPanel and never had it.
    removeKeyListenerRecursive(contentPanel, keyListener);

    buttonBar.removeListener(getActionListener());
    buttonBar.destroy();
    javaPane.destroy();
    // After this the object returned by getSettings has been released.
    settings.release();

    super.destroy();
  }

  // Public -----------------------------------------------------------

  public Settings getSettings() {
    return settings;
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  // Private ----------------------------------------------------------

  private void buildLayout() {
    try {

      ComponentPanel javaPane = buildJavaPanel();
      ComponentPanel lookPane = buildLookPanel();

      contentPanel = new ComponentPanel();
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
      contentPanel.add(lookPane);
      contentPanel.add(Box.createVerticalStrut(5));
      contentPanel.add(javaPane);

      setLayout(new BorderLayout(5, 20));
      add(contentPanel, BorderLayout.CENTER);
      add(buttonBar, BorderLayout.SOUTH);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    } catch (Throwable t) {
      ErrorReporter.report(t, this.getClass(), "Extensions - build settings dialog");
    }
  }

  private ComponentPanel buildLookPanel() {
    ComponentPanel cp = new ComponentPanel();
    // Five equal-width cells: label, editor, an empty spacer panel, label, editor.
    cp.setLayout(new GridLayout(1, 5, 5, 5));
    cp.add(new AutoSizeLabel(Messages.getMessage("Properties", "Background")));
    cp.add(settings.getLookSettings().getEditor("bg"));
    cp.add(new ComponentPanel());
    cp.add(new AutoSizeLabel(Messages.getMessage("Properties", "Foreground")));
    cp.add(settings.getLookSettings().getEditor("fg"));

    TitledBorder border = BorderFactory.createTitledBorder("Look");
    border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    cp.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, 0, 5, 0)));

    return cp;
  }

  private ComponentPanel buildJavaPanel() {
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BorderLayout());
    cp.add(javaPane, BorderLayout.CENTER);

    TitledBorder border = BorderFactory.createTitledBorder("Java");
    border.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    cp.setBorder(border);

    return cp;
  }

  @Override
  protected void onCommand(String command) {
    if (command == "Ok") {
      // The path is saved before confirmed is set, so the clone already holds the field's value
      // when the caller sees the dialog confirmed.
      javaPane.saveSettings();
      confirmed = true;
      requestClose();

    } else if (command == "Cancel") {
      confirmed = false;
      requestClose();

    } else {
      // Other commands go to PopupContent's own handling.
      super.onCommand(command);
    }
  }

  // Private ----------------------------------------------------------

  private void addKeyListenerRecursive(final Component c, final DialogKeyListener listener) {
    c.addKeyListener(listener);
    try {
      // The cast throws for a component that is not a Container; the empty catch ends the
      // recursion there, after the listener was added to that component.
      Container ctn = (Container)c;
      Component [] cs = ctn.getComponents();
      for (int i = 0; i < cs.length; i++)
        addKeyListenerRecursive(cs[i], listener);

    } catch (Throwable t) { }
  }

  private void removeKeyListenerRecursive(final Component c, final DialogKeyListener listener) {
    // Walks the tree the same way as addKeyListenerRecursive, so every component that got the
    // listener loses it.
    c.removeKeyListener(listener);
    try {
      Container ctn = (Container)c;
      Component [] cs = ctn.getComponents();
      for (int i = 0; i < cs.length; i++)
        removeKeyListenerRecursive(cs[i], listener);

    } catch (Throwable t) { }
  }
}
