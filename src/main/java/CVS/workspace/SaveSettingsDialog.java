package CVS.workspace;

import CVS.ComponentsV2.listener.RangeListener;

import CVS.AppVersion;
import CVS.quotes.ServerAPI;
import CVS.quotes.ConnectionState;
import CVS.quotes.ServerConfig2;
import CVS.serverconfig.ConnectTarget;
import CVS.i18n.Messages;
import CVS.test.InstanceMonitor;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentOrderFocusPolicy;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.buttons.BevelButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The <code>SaveSettingsDialog</code> window.
 *
 */
class SaveSettingsDialog extends PopupContent
{
   /**
    * Package-private because SaveSettingsButtons compares the owner title with it. The title
    * decides the confirmation text, the help context and whether Cancel exists.
    */
   String saveSettingsText = Messages.getMessage("MenuItems", "save_settings");
   private String exitText = Messages.getMessage("MenuItems", "exit");
   private String logOffText = Messages.getMessage("MenuItems", "log_off");

   private SaveSettingsButtons buttons;
   private SaveSettingsActionListener saveAction;
   private StorageChoiceListener radioListener;
   private CVSCheckBox serverRadio;
   private CVSCheckBox localRadio;

   private boolean confirmed;
   private boolean saveChosen;
   /**
    * Read by the SaveSettingsButtons constructor, so it must be set before the buttons are
    * created.
    */
   boolean showStorageOptions;
   private ComponentOrderFocusPolicy focusPolicy;

   /**
    * Constructs a new <code>SaveSettingsDialog</code> instance with the specified
    * <code>title</code>.
    *
    * @param title the window title.
    */
   public SaveSettingsDialog(String title, boolean showStorageOptions)
   {
      this(title, showStorageOptions, null);
   }

   /**
    * Constructs a new <code>SaveSettingsDialog</code> instance with the specified
    * <code>title</code> and greeting message.
    *
    * @param title the window title.
    * @param greeting the greeting message.
    */
   public SaveSettingsDialog(String title, boolean showStorageOptions, String greeting)
   {
      InstanceMonitor.getInstance().onInstanceCreated(getClass());

      setTitle(title);

      // showStorageOptions and the title must be set before SaveSettingsButtons is constructed,
      // because its constructor reads both.
      this.showStorageOptions = showStorageOptions;
      confirmed = false;
      saveChosen = false;

      buttons = new SaveSettingsButtons(this);
      saveAction = new SaveSettingsActionListener(this);
      buttons.addListener(saveAction);
      // Must exist before buildContent, which registers it on both check boxes.
      radioListener = new StorageChoiceListener(this);

      // builds the window content
      buildContent(greeting);

      // creates and assigns the focus policy
      focusPolicy = new ComponentOrderFocusPolicy();
      // The check boxes are only assigned in buildContent, so the focus policy must be built after
      // it. The order is local, server, then the buttons in pane order.
      focusPolicy.addComponent(localRadio);
      focusPolicy.addComponent(serverRadio);

      // add the buttons
      Component comp;
      // Only BevelButton children join the focus cycle; any other component in the pane is
      // skipped.
      for(int i = 0; i < buttons.getComponentCount(); ++i)
      {
         comp = buttons.getComponent(i);

         if(comp instanceof BevelButton)
            focusPolicy.addComponent(comp);
      }

      setFocusTraversalPolicy(focusPolicy);
   }

   /**
    * Releases this window resources.
    */
   @Override
   public void release()
   {
      // Detaches what the constructor and buildContent attached. This assumes construction
      // completed, so every field is non-null.
      focusPolicy.clear();

      buttons.removeListener(saveAction);

      serverRadio.removeKeyActionListener(radioListener);
      serverRadio.removeCheckListener(radioListener);
      localRadio.removeKeyActionListener(radioListener);
      localRadio.removeCheckListener(radioListener);

      buttons.dispose();

      super.release();
   }

   /**
    * Balances the onInstanceCreated report made in the constructor.
    */
   @Override
   protected void finalize() throws Throwable
   {
      InstanceMonitor.getInstance().onInstanceReleased(getClass());
      super.finalize();
   }

   /**
    * Builds the window content. This operation should include the construction
    * of the soft buttons.
    */
   private void buildContent(String greeting)
   {
      final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      final FontMetrics fm = FallbackFont.getMetrics(font);
      // Row height is the font line height plus 6 pixels, e.g. 16 gives 22.
      final int rh = fm.getHeight() + 6;

      JPanel pane = new JPanel();
      JPanel connectPanel = new JPanel();
      final ServerConfig2 config = ServerAPI.getInstance().getHostConfig();

      boolean noConnection = false;
      String hostPort = "";
      String msg = "";
      HashMap<String, String> values = new HashMap<String, String>();

      // A running session shows the host:port pair it is connected to (the alternate server when
      // the settings connect there first). Any other state counts as disconnected, which also
      // disables the server box below.
      if(config == null || ServerAPI.getInstance().getState() != ConnectionState.RUNNING)
         noConnection = true;
      else if(config.getFirstConnectTo() == ConnectTarget.ALTERNATE)
         values.put("server", config.getAlternateHost() + ":" + config.getAlternatePort());
      else
         values.put("server", config.getPrimaryHost() + ":" + config.getPrimaryPort());

      if(noConnection)
         msg = Messages.getMessage("General", "You are currently disconnected");
      else
         msg = Messages.getMessage("General", "connection_status", values);

      JLabel connectLabel = new JLabel(msg);
      connectLabel.setFont(font);

      connectPanel.setLayout(new BoxLayout(connectPanel, BoxLayout.X_AXIS));
      connectPanel.add(Box.createHorizontalGlue());
      connectPanel.add(Box.createHorizontalStrut(10));
      connectPanel.add(connectLabel);
      connectPanel.add(Box.createHorizontalStrut(10));
      connectPanel.add(Box.createHorizontalGlue());
      
      final StyledTextPanel stp = new StyledTextPanel();

      final String defaultMsg = Messages.getMessage("General", "Do you want to save the settings?");
      String msgStr = defaultMsg;

      // pick the confirmation text matching the dialog title
      if(!showStorageOptions)
      {
         // Only applies when storage options are hidden. A title matching none of the three keeps
         // the default question.
         if(getTitle().equals(saveSettingsText))
            msgStr = Messages.getMessage("General", "id_save_settings_confirmation");
         if(getTitle().equals(exitText))
            msgStr = Messages.getMessage("General", "id_exit_confirmation");
         if(getTitle().equals(logOffText))
            msgStr = Messages.getMessage("General", "id_logoff_confirmation");
      }

      if(greeting != null)
         stp.appendText(greeting, font);

      stp.appendText(msgStr, font);

      stp.startBlock();

      final InfoPanel2 ip = new InfoPanel2(stp);
      JPanel radioPanel = new JPanel();
      JLabel storeLabel = new JLabel(Messages.getMessage("General", "Save settings on:") + "  ");
      storeLabel.setFont(font);

      serverRadio = new CVSCheckBox("on_server", Messages.getMessage("General", "id_settings_server_repository"));
      serverRadio.setFont(font);
      serverRadio.setFixedHeight(rh);
      serverRadio.addKeyActionListener(radioListener);
      serverRadio.addCheckListener(radioListener);
      // For a licensed feature both boxes are disabled and unchecked, and the buttons disable Yes.
      // Otherwise the server box is enabled and checked only while connected.
      if(AppVersion.isLicensedFeature())
      {
         serverRadio.setEnabled(false);
         serverRadio.setSelected(false);
      }
      else
      {
         serverRadio.setEnabled(!noConnection);
         serverRadio.setSelected(!noConnection);
      }

      localRadio = new CVSCheckBox("local", Messages.getMessage("General", "id_settings_local_storage"));
      localRadio.setFont(font);

      // Fixed width is the text width plus 40, e.g. 60 px of text gives 100.
      final int radioSz = fm.stringWidth(localRadio.getText()) + 40;
      localRadio.setFixedSize(radioSz, rh);

      if(AppVersion.isLicensedFeature())
      {
         localRadio.setEnabled(false);
         localRadio.setSelected(false);
      }
      else
         localRadio.setSelected(true);

      localRadio.addKeyActionListener(radioListener);
      localRadio.addCheckListener(radioListener);

      radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
      radioPanel.add(Box.createHorizontalGlue());
      radioPanel.add(storeLabel);
      radioPanel.add(localRadio);
      radioPanel.add(serverRadio);
      radioPanel.add(Box.createHorizontalGlue());
      radioPanel.setBorder(BorderFactory.createEmptyBorder(7, 10, 0, 10));

      // layout components
      pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
      pane.add(Box.createVerticalStrut(10));
      pane.add(connectPanel);
      pane.add(Box.createVerticalStrut(10));
      pane.add(ip);

      // The radio panel is only shown with storage options. The check boxes exist and stay in the
      // focus policy either way.
      if(showStorageOptions)
      {
         pane.add(Box.createVerticalStrut(10));
         pane.add(radioPanel);
      }

      pane.add(Box.createVerticalStrut(10));

      buttons.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
      this.setLayout(new BorderLayout());
      this.add(pane, BorderLayout.CENTER);

      ComponentPanel wrapper = new ComponentPanel();
      wrapper.setLayout(new BorderLayout());

      // The help context suffix follows the title. An unmatched title leaves the bare prefix
      // ending in an underscore.
      String ctxId = "CVS.Workspaces.SaveSettingsDialog_";
      final String windowTitle = this.getTitle();
      if(windowTitle.equals(logOffText))
         ctxId += "LogOff";
      else if(windowTitle.equals(saveSettingsText))
         ctxId += "SaveSettings";
      else if(windowTitle.equals(exitText))
         ctxId += "Exit";

      wrapper.add(new VideoHelpPanel(ctxId), BorderLayout.CENTER);  
      wrapper.add(buttons, BorderLayout.SOUTH);
      
      this.add(wrapper, BorderLayout.SOUTH);
   }

   /**
    * Handles the buttons events.
    *
    * @param control the button identifier.
    */
   final void handleButton(String control)
   {
      // Yes means confirmed and save, No means confirmed without saving, and Cancel means neither.
      // Any other command is ignored and the dialog stays open.
      if(control.equals("Yes"))
      {
         confirmed = true;
         saveChosen = true;
         handleClose();
      }
      else if(control.equals("No"))
      {
         confirmed = true;
         saveChosen = false;
         handleClose();
      }
      else if(control.equals("Cancel"))
      {
         confirmed = false;
         saveChosen = false;
         handleClose();
      }
   }

   /**
    * Handles the radio buttons.
    * 
    * @param control the radio identifier.
    * 
    * @param selected the flag indicating if the radio is selected or not.
    */
   final void applySelection(final String control, final boolean selected)
   {
      // Keeps Yes enabled only while at least one storage box is checked.
      if(localRadio.isSelected() || serverRadio.isSelected())
         buttons.enableControl("Yes");
      else if(!localRadio.isSelected() && !serverRadio.isSelected())
      {
         // disable the 'yes'/'ok' button
         buttons.disableControl("Yes");
      }

      return;
   }

   /**
    * Registers the handler that acts on the user's answer once the dialog closes.
    */
   public void setSaveAction(RangeListener handler)
   {
      addListener(handler);
   }

   /**
    * Disables the 'Cancel' button.
    */
   public void cancel()
   {
      buttons.disableControl("Cancel");
   }

   /**
    * Tells if the user pressed the 'Yes' or the 'No' button.
    *
    * @return <code>true</code> if the user pressed 'Yes' or 'No', or
    * <code>false</code> if the user pressed 'Cancel'.
    */
   public boolean isConfirmed()
   {
      return confirmed;
   }

   /**
    * Tells if the user performed a 'Save' action.
    *
    * @return <code>true</code> if the user pressed 'Yes' and the storage
    * options are shown, or <code>false</code> otherwise.
    */
   public boolean isSaveChosen()
   {
      // Always false when storage options are hidden, even after Yes.
      return saveChosen && showStorageOptions;
   }

   /**
    * Tells if the 'Save On Server' check box is selected.
    *
    * @return <code>true</code> if the 'Save On Server' check box is
    * selected.
    */
   public boolean isServerSelected()
   {
      return serverRadio.isSelected();
   }

   /**
    * Tells if the 'Save On Local Storage' check box is selected.
    *
    * @return <code>true</code> if the 'Save On Local Storage' check box is
    * selected.
    */
   public boolean isLocalSelected()
   {
      return localRadio.isSelected();
   }
}
