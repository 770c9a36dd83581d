package CVS.account.ui;

import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.UndoManager;
import CVS.M.undo.StringKeyUndoAction;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

/**
* This class is an AbstractContentPane window holding the account panel.
*/
public class AccountWindow extends AbstractContentPane
{
  /**
   * Opens at 500 x 350 unless a size is set elsewhere.
   */
  public AccountWindow(ResourceDescriptor pDockable, CVSModulesFactory factory)
  {
    super(pDockable, factory);
    setDefaultSize(500, 350);
  }

  @Override
  public void dispose()
  {
    if (canClose()) return;

    super.dispose();
    try
    {
      // Clearing panel after disposing it makes a repeated dispose skip this step.
      if (panel != null)
      {
        panel.dispose();
        panel = null;
      }

      accountModel = null;
    }
    catch (Throwable t)
    {
      ErrorReporter.reportError(t, getClass());
    }
  }

  /**
   * The panel is created here. createContentPanel, the state methods and the action methods
   * dereference it without a null check, so they rely on this having run.
   */
  @Override
  protected void beforeLayout()
  {
    super.beforeLayout();
    accountModel = OrderEntryAPI.getInstance();

    panel = new AccountSettingsPanel(accountModel);
  }

  /**
  * Get the particular content
  * @return the particular content
  */
  @Override
  protected JComponent createContentPanel()
  {
    return panel;
  }

  /**
  * Get the traversal mode
  */
  @Override
  public byte getTraversalMode()
  {
    return 0;
  }

  /**
  * Get the focus mode
  */
  @Override
  public byte getFocusMode()
  {
    return 1;
  }

  @Override
  public XmlNode createPublishData()
  {
    return panel.getState();
  }

  @Override
  protected XmlNode createSubject()
  {
    return createPublishData();
  }

  @Override
  public void onActiveEvent(XmlNode pData)
  {
    panel.setState(pData);
  }

  /**
  * Apply the state and refresh the content
  */
  @Override
  protected void onInactiveEvent(XmlNode value)
  {
    // State is applied first, so the refresh shows the restored settings.
    onActiveEvent(value);
    setupContent();
  }

  /**
  * Perform action
  */
  @Override
  protected void performAction(String cmd)
  {
    // These checks are not one chain. Every command except "Copy to clipboard" also reaches
    // super.performAction, including Preferences, Refresh and the ones passed to the panel.
    if (cmd.equals("Preferences"))
      showPreferences();

    if (cmd.equals("Refresh"))
      accountModel.resetBooks(OrderEntryController.getInstance().getTradingMode());
    else if (cmd.equals("Refresh Margin Requirements") || cmd.equals("Get Order Entry Report"))
      panel.performAction(cmd);

    if (cmd.equals("Copy to clipboard"))
    	panel.copyToClipboard();
    else
    	super.performAction(cmd);
  }

  /**
  * Change the preferences settings for this module
  */
  private void showPreferences()
  {
    // The dialog edits a clone; the panel's settings change only if Apply was pressed.
    PreferencesDialog dlg = new PreferencesDialog(panel.getAccountSettings());
    HashMap params = new HashMap<>(1);
    params.put("frame", getFrameReference().getTitle());
    dlg.setTitle(Messages.getMessage("Properties", "id_frame_properties",
        params));
    dlg.showPopupOnTop(this, true);

    if (dlg.isApplied())
    {
      // The undo snapshot before the change must be taken before copyFrom, and the one after it
      // after refresh, or undo would restore the wrong state.
      StringKeyUndoAction pa = new StringKeyUndoAction(getFrameName());
      PropertyContainer config = dlg.getConfig();

      panel.getAccountSettings().getProperties().copyFrom(config);

      panel.refresh();

      StringKeyUndoAction pb = new StringKeyUndoAction(getFrameName());
      UndoManager.ensureInstance().addUndoable(pa, pb);
    }

    // Disposed on both the applied and the cancelled path.
    dlg.dispose();
  }

  @Override
  protected void loadContent()
  {
    panel.load();
  }

  @Override
  protected void saveContent()
  {
    panel.save(getSettings().getName());
  }

  @Override
  protected void setupContent()
  {
    panel.refresh();
  }

  @Override
  protected void initSize(int width)
  {
  }

  /**
  * Invoked when the update is invoked
  */
  @Override
  protected void updateContent()
  {
    panel.update(getSettings().getName());
  }

  /**
  * Invoked when the refresh is invoked
  */
  @Override
  protected void refreshContent()
  {
    panel.update(getSettings().getName());
  }

  /*
  * Add the selected module to the panel
  */
  @Override
  protected void onActiveEvent(ModuleConfig themeModule)
  {
    // Throws ClassCastException if the module is not an AccountThemeModule; the same holds for
    // removeModule.
    panel.applyModule((AccountThemeModule)themeModule);
  }

  /*
  * Remove the selected module from the panel
  */
  @Override
  protected void onInactiveEvent(ModuleConfig themeModule)
  {
    panel.removeModule((AccountThemeModule)themeModule);
  }

  /**
  * Apply the menu font to this window and to the account panel.
  * @param font the font instance
  */
  @Override
  public void applyMenuFont(int size, int style, Font font)
  {
    super.applyMenuFont(size, style, font);
    panel.applyMenuFont(size, style, font);
  }

  /**
  * Create an instance of a module
  * @param id the id of the module
  * @return the module
  */
  @Override
  protected CVS.themes.ModuleConfig createContentFor(String id)
  {
    return panel.getModuleConfig(id);
  }

  private AccountSettingsPanel panel;
  private OrderEntryAPI accountModel;
}
