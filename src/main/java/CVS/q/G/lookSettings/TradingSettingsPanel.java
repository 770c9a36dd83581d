/*
 * A popup that edits a clone of the given TradingSettings, so the caller's object is not changed
 * here; after close, the outcome is read through getSettings and isApplied. It puts a scrollable
 * ColorSettingsPanel above a five-button bar whose labels are the command strings onCommand
 * switches on. Enter and Escape in the color editors reach the same commands through
 * DialogKeyListener.
 */
package CVS.q.G.lookSettings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.dialogs.ConfirmDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.algo.ui2.TradingAlgosColorSettings;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class TradingSettingsPanel extends PopupContent 
{
    private final DialogKeyListener keyListener;
    /**
     * False until Apply sets it; Cancel sets it back to false.
     */
    private boolean applied;
    private final TradingSettings settings;
    private final FramePrefsPane buttonBar;
    private final ColorSettingsPanel colorsPanel;
   
    public TradingSettingsPanel( TradingSettings settings )
    {
        // Edits go into this clone so that Cancel can simply discard them; destroy releases it, so
        // read getSettings before destroying.
        this.settings = (TradingSettings)settings.clone();
        // Created before the colors panel; it takes its font from the getFont override below.
        this.buttonBar = this.createButtonBar();
        this.colorsPanel = new ColorSettingsPanel( this.settings.getLookSettings() );    
        this.buildLayout();
        this.keyListener = new DialogKeyListener( this );
        // Added to every component in the colors panel's tree, so key presses in any editor are
        // seen; destroy removes them the same way.
        SwingUtils2.addKeyListenerRecursively(this.colorsPanel, this.keyListener );         
        this.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10 ) );
    }
     
    @Override
    public void destroy()
    {
        if( this.canClose() ) return;
        this.colorsPanel.destroy();
        SwingUtils2.removeKeyListenerRecursively( this.colorsPanel, this.keyListener );
        this.settings.release();
        this.buttonBar.removeActionListener( this.getActionListener() );
        this.buttonBar.destroy();
        super.destroy();
    }
  
    private void buildLayout() 
    {
        this.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10 ) );
        JScrollPane scp = new JScrollPane( this.colorsPanel );        
        JScrollBar sbv = scp.getVerticalScrollBar();
        // Scroll in 10-pixel units on both bars.
        sbv.setUnitIncrement(10);
        JScrollBar sbh = scp.getHorizontalScrollBar();
        sbh.setUnitIncrement(10);
        this.setLayout( new BorderLayout(5,5) );
        this.add( scp, BorderLayout.CENTER );
        this.add( this.buttonBar, BorderLayout.SOUTH );
    }

    private FramePrefsPane createButtonBar() 
    {
        FramePrefsPane bar = FramePrefsPane.createBuilder().build();
        
        bar.setActionListener( this.getActionListener() );
        bar.setFont( this.getFont() );
        bar.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );                
        // Button labels double as the command strings onCommand handles; Apply to All has no case
        // there and goes to the superclass.
        bar.addButton( "Apply", StyledButtonUI.createConfirmation() );
        bar.addButton( "Default for New", StyledButtonUI.createRegular() );
        bar.addButton( "Themes", StyledButtonUI.createRegular() );
        bar.addButton( "Cancel", StyledButtonUI.createRegular() );
        bar.addButton( "Apply to All", StyledButtonUI.createRegular() );
                        
        return bar;
    }
    
    public TradingSettings getSettings() {
        return this.settings;
    }

    public boolean isApplied(){
        return applied;
    }

    @Override
    protected void onCommand( String command )
    {
        switch( command )
        {
            case "Apply":
                this.applied = true;
                this.requestClose(); 
                break;

            // Saves the edited clone as the default only when confirmed, and the popup stays open
            // afterwards.
            case "Default for New":
                ConfirmDialog dialog = new ConfirmDialog( Messages.getMessage("General", 
                                        "id_save_settings_as_default" ) );
            
                dialog.showPopupTitled( this, Messages.getMessage("General", "Acknowledge" ), true );

                if( dialog.wasConfirmed() ){
                    // save defaults
                    TradingSettings.saveDefault( settings );
                }
                // Destroyed whether or not it was confirmed.
                dialog.destroy();
                break;

            case "Themes":
                this.openThemes();            
                break;

            case "Cancel":
                this.applied = false;
                this.requestClose();
                break;

            default:
                super.onCommand( command );
                break;
        }
    }

    private void openThemes() 
    {
        ThemesManager tm = ThemesManager.getInstance();
        // The chooser is given the current background color; a null result leaves the settings
        // unchanged.
        ModuleConfig config = 
        tm.showThemeChooser( this, "id_trading_algos", 
                             this.settings.getLookSettings().getColor("background") ); 
    
        if( config != null ){
            // The cast assumes the chooser returns a TradingAlgosColorSettings for this module id;
            // its applyTheme is given the clone's look settings.
            TradingAlgosColorSettings algoConfig = (TradingAlgosColorSettings)config; 
            algoConfig.applyTheme( this.settings.getLookSettings() );          
        }
    }

    /**
     * Used by createButtonBar during construction, so the bar gets the default plain font.
     */
    @Override
    public Font getFont() 
    {        
        Font font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
        return font;
    }
       
}
