/*
 * Edits settings from copySettings in a scrolling PreferencesPanel2 with a button bar below, and
 * routes button and key commands through onCommand. Apply saves the table into the settings and
 * closes with applied set; Cancel closes with applied cleared. The other commands first save the
 * table, then update open frames, store defaults or pick a theme. Callers read the outcome through
 * isApplied and getSettings.
 */
package CVS.equity.derivatives.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.equity.derivatives.EquityDerivativesView;
import CVS.equity.derivatives.ThemeModule;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Popout pane that displays the settings for the EQT application. Allows the user to save, discard or change the settings
 * saved in the EQT application.
 */
public class PreferencesPanel extends PopupContent {
    private PreferencesKeyHandler keyHandler;
    private boolean applied;
    /**
     * Holds what copySettings returned in the constructor; released and set to null in dispose.
     */
    private EquityDerivativesSettings settings;
    private FramePrefsPane buttonBar;
    private PreferencesPanel2 settingsTable;
    /**
     * Construct and layout the preferences panel
     *
     * @param settings The equity derivatives settings.
     */
    public PreferencesPanel(EquityDerivativesSettings settings) {
        // Working copy of settings
        this.settings = settings.copySettings();

        // initComponents must run first: layoutComponents and the key listener below need the
        // table, bar and handler it creates.
        initComponents();

        layoutComponents();

        // Attaching recursively makes Enter and Escape work wherever focus sits inside the table.
        SwingUtils2.addKeyListenerRecursively( settingsTable, keyHandler );
    }

    @Override
    public void dispose()
    {
        // Nothing is torn down while canClose returns true.
        if( canClose() ) {
            return;
        }

        SwingUtils2.removeKeyListenerRecursively( settingsTable,
            keyHandler );

        if( settings != null ) {
            settings.release();
            settings = null;
        }

        if( buttonBar != null ) {
            // The listener is detached before the bar is disposed, so the bar holds no reference
            // back to this panel.
            buttonBar.removeListener( getActionListener() );
            buttonBar.dispose();
        }

        super.dispose();
    }

    public void initComponents() {
        // The bar and table are created before setFont below, because the overridden setFont uses
        // both once settings is non-null.
        buttonBar = createButtonBar();

        settingsTable = new PreferencesPanel2();
        settingsTable.loadFromSettings( settings );

        // This also resizes the buttons through the overridden setFont.
        setFont( FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN ) );

        keyHandler = new PreferencesKeyHandler( this );
    }

    private FramePrefsPane createButtonBar()
    {
        FramePrefsPane buttonMgr = FramePrefsPane.createBuilder()
            .withApply()
            .withApplyToAll()
            .withDefaultForNew()
            .withCancel()
            .withTheme( "Equity Derivatives" )
            .withColumns( 10 )
            .build();

        buttonMgr.addListener( getActionListener() );

        updateButtonSizes( buttonMgr );
        return buttonMgr;
    }

    public void layoutComponents() {
        this.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        JScrollPane scrollPane = new JScrollPane( settingsTable );
        setLayout( new BorderLayout( 5, 30 ) );
        add( scrollPane, BorderLayout.CENTER );
        add( buttonBar, BorderLayout.SOUTH );
    }

    /**
     * All five buttons get one size: the widest label plus 25 pixels, and the font height plus 10.
     */
    private void updateButtonSizes( FramePrefsPane buttonMgr )
    {   try {
            FontMetrics fm = getFontMetrics( getFont() );
            int maxLen = computeButtonWidth( fm );
            int height = fm.getHeight() + 10;

            buttonMgr.setButtonSize( "Apply", maxLen, height );
            buttonMgr.setButtonSize( "Apply to All", maxLen, height );
            buttonMgr.setButtonSize( "Default for New", maxLen, height );
            buttonMgr.setButtonSize( "Cancel", maxLen, height );
            buttonMgr.setButtonSize( "Themes", maxLen, height );
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
            "Equity Derivatives - Preferences dialog - Update buttons size" );
        }
    }

    private int computeButtonWidth( FontMetrics fm )
    {
        // If the widest label, "Default for New", measures 90 pixels, every button is 115 pixels
        // wide.
        int maxLen = Math.max( fm.stringWidth( "Apply" ),
                Math.max( fm.stringWidth( "Apply to All" ),
                Math.max( fm.stringWidth( "Default for New" ),
                Math.max( fm.stringWidth( "Themes" ),
                fm.stringWidth( "Cancel" ) ) ) ) ) + 25;
        return maxLen;
    }

    public EquityDerivativesSettings getSettings() {
        return settings;
    }

    public boolean isApplied() {
        return applied;
    }

    @Override
    protected void onCommand( String cmd )
    {
        try {
            if( cmd.equals( "Apply" ) ) {
                settingsTable.saveToSettings( settings );
                applied = true;
                requestClose();
            }
            else if( cmd.equals( "Apply to All" ) ) {
                // The table is saved and the look settings pushed only after the user confirms;
                // the panel stays open either way.
                ConfirmationDialog confirmation = new ConfirmationDialog(
                    Messages.getMessage( "General", "id_apply_settings_existing_frames" ) );
                confirmation.buildContent( this,
                    Messages.getMessage( "General", "Acknowledge" ), true );
                if( confirmation.wasConfirmed() ) {
                    settingsTable.saveToSettings( settings );
                    applyToAllFrames( settings.getPropertyStore() );
                }
            }
            else if( cmd.equals( "Default for New" ) ) {
                ConfirmationDialog confirmation = new ConfirmationDialog(
                    Messages.getMessage( "General", "id_save_settings_as_default" ) );
                confirmation.buildContent( this,
                   Messages.getMessage( "General", "Acknowledge" ), true );
                if( confirmation.wasConfirmed() ) {
                    settingsTable.saveToSettings( settings );
                    // The defaults are stored only after the user confirms, again leaving the
                    // panel open.
                    settings.saveDefaults();
                }
            }
            else if( cmd.equals( "Themes" ) ) {
                chooseTheme();
            }
            else if( cmd.equals( "Cancel" ) ) {
                // Closing with applied cleared tells the caller to ignore the edited settings.
                applied = false;
                requestClose();
            }
            else {
                super.onCommand( cmd );
            }
        }
        catch( Throwable t ) {
            // Any failure in a command is reported, and the panel stays open.
            ErrorReporter.report( t, getClass(),
                "Equity Derivatives - Preferences dialog - Action performed" );
        }
    }

    private void applyToAllFrames( LookSettings source )
    {
        try {
            for( AbstractContentPane frame1 : (Iterable<AbstractContentPane>)CVSModulesFactory.getInstance()
                .getWorkspaceInfo() ) {
                String frameType = frame1.getFrameType();

                // Only frames whose type string is "Equity Derivatives" are updated, and each is
                // cast to EquityDerivativesView.
                if( "Equity Derivatives".equals( frameType ) ) {
                    EquityDerivativesView frame = (EquityDerivativesView)frame1;
                    frame.getPanel().setProperties( source );
                }
            }
        }
        catch( Throwable t ) {
            ErrorReporter.report( t, getClass(),
                "EQT - Preferences Dialog - Apply settings to all frames" );
        }
    }

    /**
     * The table is saved first, so the chooser's default colour includes unsaved edits. A chosen
     * theme writes into the settings, and the table is reloaded to show it. When the chooser
     * returns null, the saved values stay as they are.
     */
    private void chooseTheme()
    {
        ThemesManager themeManager = ThemesManager.getInstance();

        // Save temporarily the settings from the panel
        settingsTable.saveToSettings( settings );

        // Retrieve theme info
        String frameType = "Equity Derivatives";
        Color defaultColor = this.settings.getPropertyStore()
            .getColor( "background_color" );

        ModuleConfig module = themeManager.showThemeChooser( this,
            frameType, defaultColor );

        if( null == module ) {
            return;
        }

        // The cast expects the chooser to return a ThemeModule for this frame type.
        ThemeModule themeModule = (ThemeModule)module;
        themeModule.saveToSettings( this.settings );
        settingsTable.loadFromSettings( this.settings );
    }

    @Override
    public void setFont( Font f )
    {
        super.setFont( f );
        // settings is null before the constructor assigns it and after dispose; then only the
        // panel's own font is set, since the bar and table may not be usable.
        if( null == settings ) {
            return;
        }

        try {
            buttonBar.setFont( f );
            settingsTable.setFont( f );

            // Resize buttons for the new font
            updateButtonSizes( buttonBar );
        }
        catch( Exception ex ) {
            ErrorReporter.report( ex, getClass() );
        }
    }
}
