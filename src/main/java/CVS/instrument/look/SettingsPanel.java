/*
 * Popup dialog that edits a copy of an InstrumentSettings, so the caller's object changes only if
 * it takes getSettings after the dialog closes. Apply and Cancel both close the dialog and record
 * the choice in the applied flag. Apply to All and Default for New act at once, after a
 * confirmation, using the copy. Themes writes a chosen theme's table colors into the copy's look.
 * destroy releases the copy and detaches the button and key listeners.
 */
package CVS.instrument.look;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.instrument.view.InstrumentColorTheme;
import CVS.instrument.view.InstrumentContentPane;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Settings dialog for Instrument with a look panel and a button pane
 * 
 */
public class SettingsPanel
	extends PopupContent
{
   /**
    * Created in init, attached to the look panel's components in the constructor, and removed in
    * destroy.
    */
   private SettingsKeyAdapter keyListener;
   /** Applied flag indicates that it is necessary to apply action on ok */
   private boolean applied;
   
   /**
    * settings instance used by dialog
    */
   private InstrumentSettings settings;
   
   //ui   
   private ControlPane buttonPanel;
   private LookPanel lookPanel;

   
   /**
    * creates settings panel working on a copy of the specified settings
    */
   public SettingsPanel(InstrumentSettings settings)
   {
      this.settings = settings.copy();
      init();
      layoutComponents();

      // This must come after init, which creates both lookPanel and keyListener.
      SwingUtils2.addKeyListenerRecursively(lookPanel, keyListener);
   }

   @Override
   public void destroy()
   {
      if(canClose()) return;
      
      if(settings != null)
      {
         // After this, getSettings returns null.
         settings.release();
         settings = null;
      }

      if(buttonPanel != null)
      {
         // The listener is removed before destroying the button pane so no command arrives during
         // teardown.
         buttonPanel.removeListener(getActionListener());
         buttonPanel.destroy();
      }
      SwingUtils2.removeKeyListenerRecursively(lookPanel, keyListener);
      super.destroy();
   }

   /**
    * initialize panel components
    */
   public void init()
   {
      createButtons();

      lookPanel = new LookPanel(settings.getLook());

      // By this point settings, buttonPanel and lookPanel all exist, so the setFont override
      // passes the font to both child panels.
      setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));      
      
      //adapter
      keyListener = new SettingsKeyAdapter(this);
   }
   
   private void createButtons()
   {
      buttonPanel = FramePrefsPane.createWithTheme("Instrument");
      buttonPanel.addListener(getActionListener());
   }

   /**
    * layouts components of panel
    */
   public void layoutComponents()
   {
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      
      JScrollPane scroll = new JScrollPane(lookPanel);

      setLayout(new BorderLayout(5, 30));
      add(scroll, BorderLayout.CENTER);
      add(buttonPanel, BorderLayout.SOUTH);
   }

   /**
    * get currently active settings object
    */
   public InstrumentSettings getSettings()
   {
      return this.settings;
   }

   /**
    * indication of applied state of dialog. Aplied state changes on the Apply
    * command.
    */
   public boolean isApplied()
   {
      return applied;
   }

   @Override
   protected void onCommand(String command)
   {
      if(command.equals("Apply"))
      {
         // The flag is set before requestClose, so a caller checking isApplied on close sees true.
         // Cancel sets it back to false.
         applied = true;
         requestClose();
      }
      else if(command.equals("Apply to All"))
      {
         ConfirmationDialog dlgConfirm = new ConfirmationDialog(Messages.getMessage("General","id_apply_settings_existing_frames"));
         dlgConfirm.show(this,Messages.getMessage("General","Acknowledge"),true);
         // This runs only when the user confirms. Declining leaves all open frames unchanged.
         if(dlgConfirm.wasConfirmed())
            applyToAllFrames(settings);
      }
      else if(command.equals("Default for New"))
      {
   		ConfirmationDialog dlgConfirm = new ConfirmationDialog(Messages.getMessage("General","id_save_settings_as_default"));
   		dlgConfirm.show(this,Messages.getMessage("General","Acknowledge"), true);
   		if(dlgConfirm.wasConfirmed())
   		   InstrumentSettings.saveDefault(settings);
      }
      else if(command.equals("Themes"))
      {
         chooseTheme();
      }
      else if(command.equals("Cancel"))
      {   
         applied = false;
         requestClose();
      }
      else
      {
         super.onCommand(command);
      }
   }
   
   
   
   
	/**
	 * The parameter shadows the field. Every Instrument frame gets the dialog copy's look right
	 * away, whether or not the dialog is later applied.
	 */
	private void applyToAllFrames(InstrumentSettings settings)
	{
      CVSModulesFactory  cvsFactory = CVSModulesFactory.getInstance();
      //workspace info of all children
      Iterable<AbstractContentPane> childs = (Iterable<AbstractContentPane>) cvsFactory.getWorkspaceInfo();
      
      //for each iterate
      for(AbstractContentPane cntPane: childs)
      {
         // Only panes whose frame type is "Instrument" are cast to InstrumentContentPane.
         if("Instrument".equals(cntPane.getFrameType()))
         {
            ((InstrumentContentPane)cntPane).applyTheme(settings.getLook());
         }
         
      }
	}
   private void chooseTheme()
   {
      // The chooser is seeded with the current background color. A null result means nothing was
      // chosen, and the settings stay unchanged.
      ModuleConfig config = ThemesManager.getInstance().showThemeChooser(this, "Instrument", settings.getLook().getColor("background"));
      if(config != null)
         ((InstrumentColorTheme)config).applyTableColors(settings.getLook()); 
   }
   @Override
   public void setFont(Font font)
   {
      super.setFont(font);
      // Calls made while settings is null, for example after destroy clears it, set only this
      // panel's font and leave the children alone.
      if(settings == null) return; 
      try
      { 
         buttonPanel.setFont(font);
         lookPanel.setFont(font);
      }
      catch(Exception ex)
      {
         // Failures are reported and not rethrown, so the panel's own font stays set.
         ErrorReporter.report(ex, getClass());
      }
   }   
}
