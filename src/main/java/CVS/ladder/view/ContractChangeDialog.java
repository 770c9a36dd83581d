/*
 * Callers read the result after the popup closes: isConfirmed tells whether Ok was accepted,
 * getContract gives the chosen contract, and saveSettings writes the quantity options back into
 * the ladder settings. The constructor must run loadSettings first, because the override flag and
 * the two option properties decide whether the quantity row is built, and layoutComponents last,
 * because it checks which rows exist. One DialogKeyHandler is attached to the contract field and
 * to each quantity editor, and removed again in releaseResources.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.cache.InstrumentRights;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Dialog for capturing user input of contract and quantity for a
 * change action in the MarketDepth action panel.
 */
public class ContractChangeDialog extends PopupContent
{
    /**
     * Reference to Market Depth so we can query override specs.
     */
    private MarketDepthPreferences ladder;
    /**
     * Is the default quantity overridden?
     */
    private boolean quantityOverride;

    /**
     * Obtained from the ladder settings through PropertyFactory.copyProperty and edited by the
     * quantity pane; saveSettings writes their values back under the same setting names.
     */
    private Property sizeOption;
    private Property quantityOption;
    /**
     * Key listener shared by the editors.
     */
    private DialogKeyHandler keyHandler;
    //------------------------------
    // Components
    //------------------------------

    private ComponentPanel contractRow;
    private ContractField contractField;

    private ComponentPanel quantityRow;
    private OverrideQtyPane quantitySpinner;
    private OkCancelPane buttonPanel;

    /**
     * Starts false; an accepted Ok sets it true and Cancel sets it false.
     */
    private boolean confirmed;

    /**
     * Constructs dialog, with current state of preferences
     */
    public ContractChangeDialog( MarketDepthPreferences p, Contract currentContract ){
        super();
        ladder = p;
        loadSettings();
        buildControls( currentContract );
        layoutComponents();
    }

    @Override
    public void releaseResources() {
        if ( canClose() ) return;
        super.releaseResources();
        try {
            // Listeners are removed before each component is destroyed, and each field is nulled
            // so a component is only torn down once.
            if ( contractField != null ){
                contractField.removeKeyListener( keyHandler );
                contractField.destroy();
                contractField = null;
            }

            if ( contractRow!=null ){
                contractRow.dispose();
                contractRow = null;
            }

            if ( quantitySpinner!= null ){
                // The key handler was added to each child editor of the pane rather than to the
                // pane, so it is removed from each child.
                Component[] comps = quantitySpinner.getComponents();
                for ( Component editor: comps ){
                    editor.removeKeyListener(keyHandler);
                }
                quantitySpinner.destroy();
                quantitySpinner = null;
            }

            if ( quantityRow!= null ){
                quantityRow.dispose();
                quantityRow = null;
            }

            if ( buttonPanel!=null ){
                buttonPanel.removeCommandListener(getActionListener());
                buttonPanel.removeKeyListener( keyHandler );
                buttonPanel.releaseResources();
            }

            ladder = null;
            sizeOption = null;
            quantityOption = null;
            keyHandler = null;
        } catch (Throwable e ) {
            // A failure part way is reported, leaving the remaining fields as they were.
            ErrorReporter.report( e, getClass(), "Release" );
        }
    }

    private void loadSettings(){
        PropertyContainer settings = ladder.getSettings();
        // The cast throws if the setting is not a Boolean, and the constructor has no catch around
        // this call.
        quantityOverride = ((Boolean) settings.getProperty("Override Default Quantity").getValue()).booleanValue();
        Property sizeOpt = settings.getProperty("Ovrd Qty Size In Cell");
        Property quantityOpt = settings.getProperty("Overridden Qty");
        PropertyFactory inst = PropertyFactory.getInstance();
        sizeOption = inst.copyProperty( sizeOpt );
        quantityOption = inst.copyProperty( quantityOpt );
    }

    private void buildControls( Contract currentContract ) {
        try {
            // Everything here shares one try block, so a failure is reported and leaves the later
            // components unbuilt.
            keyHandler = new DialogKeyHandler( this );
            contractField = new ContractField( Messages.getMessage( "General", "id_contract_field" ) );
            contractField.setFilter(new InstrumentRights());
            contractField.setContract( currentContract );
            contractField.addKeyListener( keyHandler );

            contractRow = new ComponentPanel();
            contractRow.setLayout( new BoxLayout( contractRow, BoxLayout.X_AXIS ) );
            contractRow.add( new AutoSizeLabel( Messages.getMessage( "General", "Contract" ) + ":" ) );
            contractRow.add( Box.createHorizontalStrut( 10 ) );
            contractRow.add( contractField );
            contractRow.add( Box.createHorizontalGlue() );

            // The quantity row exists only when the Override Default Quantity setting is on;
            // otherwise quantitySpinner and quantityRow stay null.
            if ( quantityOverride ) {
              quantitySpinner = new OverrideQtyPane( sizeOption, quantityOption );
              quantitySpinner.setEditorListener(ButtonLayout.SPINNING_BUTTONS);

              quantityRow = new ComponentPanel();
              quantityRow.setLayout( new BoxLayout( quantityRow, BoxLayout.X_AXIS ) );
              quantityRow.add( new AutoSizeLabel( Messages.getMessage( "Properties", "Quantity" ) + ":" ) );

              quantityRow.add( Box.createHorizontalStrut( 10 ) );
              quantityRow.add( quantitySpinner );

              // Swing sends key events to the focused child, so each editor inside the pane gets
              // the handler.
              Component[] comps = quantitySpinner.getComponents();
              for ( Component editor: comps ){
                editor.addKeyListener(keyHandler);
              }
            }

            buttonPanel = new OkCancelPane();
            buttonPanel.addCommandListener( getActionListener() );
        } catch (Throwable t) {
            ErrorReporter.report( t, getClass(), "Init" );
        }
    }

    private void layoutComponents() {
        String title = Messages.getMessage( "MenuItems", "change_contract" );
        if ( quantityRow != null ) {
            // With a quantity row the title becomes the change-contract text, a space, then the
            // and-quantity text.
            title+=" ";
            title+=  Messages.getMessage( "General", "id_and_quantity" );
        }
        setTitle( title );
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

        add( contractRow );

        if ( quantityRow != null ) {
            add( Box.createVerticalStrut( 10 ));
            add( quantityRow );
        }
        add( Box.createVerticalStrut( 10 ) );
        add( buttonPanel );
    }

     @Override
     protected void onOpened() {
          try {
            // Focus starts on the contract field; with a quantity pane the quantity option is
            // selected and, if a contract is already set, focus moves on to the quantity instead.
            contractField.requestFocus();
            if ( quantityOverride && quantitySpinner != null ){
              quantitySpinner.selectQtyOption();
              if ( getContract() != null ) {
                quantitySpinner.requestFocus();
              }
            }
          } catch (Throwable t ) {
              ErrorReporter.report( t, getClass(), "Windows Opened" );
          }
         super.onOpened();
       }

      @Override
      protected void onCommand( String command ) {
          if  (command.equals( "Ok" ) ){
            // Ok with no contract shows a modal error and leaves the popup open.
            if ( contractField.getContract() == null ) {
              new MessageWindow( Messages.getMessage( "General", "id_no_contract" ) )
                  .showDialog( this, Messages.getMessage( "General", "Error" ), true ) ;

              return;
            }

            // Move on to the quantity field before confirming
            if ( contractField.hasFocus() && quantitySpinner != null )
            {
                // So with a quantity pane, Ok pressed in the contract field only moves focus, and
                // a second Ok from outside the contract field confirms.
                quantitySpinner.requestFocus();
                return;
            }

            confirmed = true;
            requestClose();
          }
          else if ( command.equals( "Cancel" ) ){
            // Cancel is ignored while the contract field has focus, so the popup stays open.
            if ( contractField.hasFocus() )
              return;

            confirmed = false;
            requestClose();
          }
          else
            super.onCommand(command);
      }

    public boolean isConfirmed(){
        return confirmed;
    }

    public Contract getContract(){
        // Null once releaseResources has run, or if building the controls failed before the field
        // existed.
        if ( contractField != null )
            return contractField.getContract();
        return null;
    }

    /**
     * Must run before releaseResources, which nulls ladder and both options; afterwards the call
     * fails and the error is only reported.
     */
    public void saveSettings(){
        try {
            Boolean booleanValue = (Boolean) sizeOption.getValue();
            ladder.setBoolean( "Ovrd Qty Size In Cell", booleanValue.booleanValue() );
            Object value = quantityOption.getValue();
            ladder.getSettings().getProperty( "Overridden Qty" ).setValue( value );
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
