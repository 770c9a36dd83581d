package chart.conditionalorders;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TransparencySlider;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Interactive panel used to change settings for the alarm panel.
 */
public class SettingsPanel extends PopupContent
{

    /**
     * Internal OK/Cancel buttons bar.
     */
    private OkCancelPane buttonBar;

    /**
     * Autohide checkbox.
     */
    private CVSCheckBox autohideCheck;

    /**
     * Tooltip checkbox.
     */
    private CVSCheckBox tooltipCheck;

    /**
     * Markings checkbox.
     */
    private CVSCheckBox markingsCheck;

    /**
     * Transparency slider.
     */
    private TransparencySlider transparencySlider;

    /**
     * Settings used to change values for.
     */
    private PanelSettings settings;

    /**
     * Flag with user choice in this panel. If it <code>true</code> then
     * user confirmed selected settings and they should be applied to
     * the alarm panel.
     */
    private boolean confirmed;


    /**
     * Create new settings panel for given alarm panel settings.
     *
     * @param  settings
     *         Alarm panel settings to be changed by this panel.
     *
     * @param  owner
     *         Alarms/conditional orders manager owning this panel.
     */
    public SettingsPanel( PanelSettings settings, SettingsOwner owner )
    {
        // Wrap given settings object in local copy
        this.settings = new PanelSettings( settings );

        // This starts as false, so closing the popup any way other than OK counts as a cancel. The
        // controls edit a copy, and the caller's settings object is never modified here.
        this.confirmed = false;

        setTitle( Messages.getMessage( "Charts", "id_co_conditional_orders_settigs" ) );

        // Create bottom buttons bar
        buttonBar = new OkCancelPane( 0 );

        buttonBar.updateFont( getActionListener() );

        // Create checkboxes and slider
        autohideCheck = new CVSCheckBox( "", Messages.getMessage( "Charts", "id_alm_autohide" ) );
        // The controls are initialised from the caller's object, which holds the same values as
        // the copy at this point.
        autohideCheck.setSelected( settings.isAutohide() );

        tooltipCheck = new CVSCheckBox( "", Messages.getMessage( "Charts", "id_alm_show_tooltip" ) );
        tooltipCheck.setSelected( settings.isDisplayTooltip() );

        markingsCheck = new CVSCheckBox( "", Messages.getMessage( "Charts", "id_alm_show_markings" ) );
        markingsCheck.setSelected( settings.isDisplayMarkings() );

        transparencySlider = new TransparencySlider( "", settings.getTransparency() );
        // A loaded transparency above 100 cannot be selected again once it has been shown in this
        // slider.
        transparencySlider.setMaximum( 100 );

        // Create the layout here
        buildLayout();
    }

    /**
     * Release all resources taken by this object
     */
    @Override
    public void destroy()
    {
        if ( canClose() ) {
            return;
        }

        // Dispose components in order
        transparencySlider.destroy();

        tooltipCheck.dispose();
        markingsCheck.dispose();
        autohideCheck.dispose();

        buttonBar.applyFont( getActionListener() );
        buttonBar.destroy();

        // The local copy is released here. Whatever getSettings() returned must therefore be
        // applied or copied before destroy().
        settings.release();

        // Call parent implementation
        super.destroy();
    }

    /**
     * Build user interface for this panel.
     */
    private void buildLayout()
    {
        // Create the upper row with checkboxes
        ComponentPanel upperRow = new ComponentPanel();

        upperRow.setLayout( new BoxLayout( upperRow, BoxLayout.X_AXIS ) );

        upperRow.add( autohideCheck );
        // The glue pushes the tooltip checkbox to the right edge of the row.
        upperRow.add( Box.createHorizontalGlue() );
        upperRow.add( tooltipCheck );

        // Create the middle row with slider
        ComponentPanel middleRow = new ComponentPanel();

        middleRow.setLayout( new BoxLayout( middleRow, BoxLayout.X_AXIS ) );

        // This 5-pixel strut indents the label to line up with the checkbox text above.
        middleRow.add( Box.createHorizontalStrut( 5 ) );
        middleRow.add( new AutoSizeLabel( Messages.getMessage( "Charts", "id_alm_transparency" ) ) );
        middleRow.add( Box.createHorizontalGlue() );
        middleRow.add( transparencySlider );

        // Create the lower row with markings checkbox
        ComponentPanel lowerRow = new ComponentPanel();

        lowerRow.setLayout( new BoxLayout( lowerRow, BoxLayout.X_AXIS ) );
        lowerRow.add( markingsCheck );
        // The trailing glue keeps the markings checkbox at the left edge.
        lowerRow.add( Box.createHorizontalGlue() );

        // Create the main layout panel
        ComponentPanel chartPanel = new ComponentPanel();

        chartPanel.setLayout( new BoxLayout( chartPanel, BoxLayout.Y_AXIS ) );
        chartPanel.add( upperRow );
        chartPanel.add( Box.createVerticalStrut( 5 ) );
        chartPanel.add( middleRow );
        chartPanel.add( Box.createVerticalStrut( 5 ) );
        chartPanel.add( lowerRow );

        // Layout this panel itself
        setLayout( new BorderLayout( 10, 10 ) );
        add( chartPanel, BorderLayout.CENTER );
        add( buttonBar, BorderLayout.SOUTH );
        // This adds a 10-pixel empty margin on every side, on top of the 10-pixel BorderLayout
        // gaps between the centre and the buttons.
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    }

    /**
     * Check if user confirmed changes in this settings panel. If this method
     * returns <code>true</code> then {@link #getSettings()} should be called
     * and obtained settings should be applied to the alarm panel.
     *
     * @return  <code>true</code> if user confirmed settings changes;
     *          <code>false</code> otherwise.
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }

    /**
     * Get alarm panel settings confirmed by the user. This method should be
     * called only if {@link #isConfirmed()} returns <code>true</code>.
     *
     * @return  Alarm panel settings to be applied.
     */
    public PanelSettings getSettings()
    {
        // This is the panel's own copy, released by destroy(). It only holds the user's values
        // after an OK.
        return settings;
    }

    /**
     * Process OK or cancel commands from standard buttons bar.
     */
    @Override
    protected void onCommand( String command )
    {
        // Check for OK button
        if ( command.equals( "Ok" ) ) {
            // Set the user choice flag
            confirmed = true;

            // Store selected values in local settings object
            settings.setAutohide( autohideCheck.isSelected() );

            // Update tooltip and markings properties
            if ( tooltipCheck.isSelected() ) {
                // These enable and disable calls do nothing when the value is unchanged, so
                // restart() only fires for real changes.
                settings.enableDisplayTooltip();
            }
            else {
                settings.disableDisplayTooltip();
            }

            if ( markingsCheck.isSelected() ) {
                settings.enableDisplayMarkings();
            }
            else {
                settings.disableDisplayMarkings();
            }

            // Update value ranges
            settings.setTransparency( transparencySlider.getTransparency() );

            // Close popup
            handleClose();

        } // Check for cancel button
        else if ( command.equals( "Cancel" ) ) {
            // Clear the confirmation flag
            confirmed = false;

            // Close popup
            handleClose();

        } // For all other commands call parent implementation
        else {
            // Anything other than "Ok" or "Cancel" leaves the settings copy and the confirmed flag
            // untouched.
            super.onCommand( command );
        }
    }

}
