/*
 * Edits a clone of the account settings in a popup: an editor is loaded from the clone, and a
 * button bar and a key listener route commands into onCommand. Apply copies the editor values into
 * the clone, marks the dialog applied and closes it; the caller then reads isApplied and
 * getConfig, as AccountWindow does before copying the config into its own settings. Cancel closes
 * without marking, Themes loads a chosen theme into the editor, and Default for New stores the
 * edited values as defaults after confirmation.
 */
package CVS.account.ui;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
* The properties dialog for the preferences of an Account Information.
*/
public class PreferencesDialog extends PopupContent
{
  public PreferencesDialog(AccountInfoSettings moduleConfig)
  {
    // The dialog works on the clone, not on the passed object. initialize creates the editor and
    // buttonPanel, which buildLayout and the key listener registration below both use, so it must
    // run first.
    settings = (AccountInfoSettings) moduleConfig.clone();
    initialize();
    buildLayout();

    // Attaches the Enter and Escape handler to the editor and its child components; dispose
    // removes it from the same tree.
    SwingUtils2.addKeyListenerRecursively(editor, keyListener);
  }

  /**
  * {@inheritDoc}
  */
  @Override
  public void dispose()
  {
    // Returns without releasing anything when canClose() reports true.
    if (canClose())
      return;

    try
    {
      // Unhooks both listeners before disposing the editor and the button bar that were registered
      // in the constructor and createButtonBar.
      buttonPanel.removeListener(getActionListener());
      SwingUtils2.removeKeyListenerRecursively(editor, keyListener);
      editor.dispose();

      buttonPanel.dispose();

      settings = null;
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "AI - Preferrences Dialog - release");
    }

    super.dispose();
  }

  /*
  * Create the UI components
  */
  public void initialize()
  {
    buttonPanel = createButtonBar();
    editor = new AccountInfoPreferencesEditor(settings);
    editor.loadSettings(settings);

    keyListener = new PreferencesKeyAdapter(this);
  }

  public FramePrefsPane createButtonBar()
  {
    FramePrefsPane btnPanel = FramePrefsPane.createBuilder()
    .withApply()
    .withDefaultForNew()
    .withTheme("Account Information")
    .withCancel()
    .withColumns(10)
    .build();

    btnPanel.addListener(getActionListener());

    FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // All four buttons share one size: the wider of the Apply and Default for New labels plus 50,
    // e.g. label widths of 40 and 90 give 140, and the font height plus 10.
    int buttonWidth = Math.max(metrics.stringWidth(Messages.getMessage("Properties", "Apply")),
        metrics.stringWidth(Messages.getMessage("Properties", "Default for New"))) + 50;
    int defaultHeight = metrics.getHeight() + 10;

    btnPanel.setControlSize("Apply", buttonWidth, defaultHeight);
    btnPanel.setControlSize("Default for New", buttonWidth, defaultHeight);
    btnPanel.setControlSize("Cancel", buttonWidth, defaultHeight);
    btnPanel.setControlSize("Themes", buttonWidth, defaultHeight);

    return btnPanel;
  }

  /*
  * Build the preference dialog
  */
  private void buildLayout()
  {
    try
    {
      JScrollPane scrollPane = new JScrollPane(editor);

      setLayout(new BorderLayout(5, 30));

      add(scrollPane, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);

      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "Account Information - build preferrences dialog");
    }
  }

  /**
  * Get the config of this dialog
  * @return the config of this dialog
  */
  public PropertyContainer getConfig()
  {
    return settings.getProperties();
  }

  /**
  * Has the apply button been pressed?
  * @return whether the apply button has been pressed
  */
  public boolean isApplied()
  {
    return applied;
  }

  /**
  * {@inheritDoc}
  */
  @Override
  protected void onCommand(String cmd)
  {
    if (cmd.equals("Apply"))
    {
      // Editor values reach the settings only here, in Default for New and in chooseTheme.
      editor.saveSettings(settings);
      applied = true;
      requestClose();
    }
    else if (cmd.equals("Default for New"))
    {
      // The dialog stays open and applied is left unchanged; the defaults are saved only if the
      // user confirms.
      ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
      dlg.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);

      if (dlg.wasConfirmed())
      {
        editor.saveSettings(settings);
        settings.saveDefaultSettings();
      }
    }
    else if (cmd.equals("Cancel"))
    {
      applied = false;
      requestClose();
    }
    else if (cmd.equals("Themes"))
      chooseTheme();
    else
      super.onCommand(cmd);
  }

  /*
  * Choose theme from list and apply to current
  */
  private void chooseTheme()
  {
    ThemesManager themes = ThemesManager.getInstance();
    // Saving first keeps unsaved edits, so the chooser receives the editor's current background
    // color; a null selection leaves the settings as they are.
    editor.saveSettings(settings);

    ModuleConfig selected = themes.showThemeChooser(this, "Account Information", (Color)settings.getProperties().getProperty(
            "Background Color").getValue());
    if (selected != null)
    {
      ((AccountThemeModule) selected).saveTo(settings);
      editor.loadSettings(settings);
    }
  }

  /**
  * Invoked before showing the content
  */
  @Override
  protected void beforeShow()
  {
    super.beforeShow();
    // Resizes the dialog to fit the screen after the base class has prepared it.
    super.fitToScreen();
  }

  private PreferencesKeyAdapter keyListener;
  private boolean applied;
  private AccountInfoSettings settings;
  private FramePrefsPane buttonPanel;
  private AccountInfoPreferencesEditor editor;
}
