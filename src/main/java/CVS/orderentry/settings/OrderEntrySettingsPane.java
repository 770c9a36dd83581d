/*
 * A Swing panel that edits an OrderEntrySettings object. loadFromSettings copies values into the
 * checkboxes, the radio buttons and the confirmation and quantity editors, and saveToSettings
 * writes them back through the settings setters. The constructor builds the controls once, in two
 * bordered panels side by side. A PaneChangeListener on the display-buttons checkbox calls
 * updateEnablements, so the prices checkbox and both layout radios are enabled only while buttons
 * are displayed. dispose detaches that listener and disposes or destroys each child control.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.RadioButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Panel for editing QuoteMonitor order entry tool settings.
 */
public class OrderEntrySettingsPane extends DisposablePanel {


    //-- side
    private CVSCheckBox displayBuySellButtonsBox;
    private CVSCheckBox showPricesBox;

    /**
     * The two layout radios share a ButtonGroup, so selecting one clears the other. They are built
     * with the ButtonPosition keys.
     */
    private final RadioButton sellOnBidRadio;
    private final RadioButton buyOnBidRadio;

    private CVSCheckBox usePlusToBuyBox;

    //-- override 
    private PlaceOrderConfirmationEditor confirmationSelector;
    /**
     * Carries the custom quantity and the grouped-frame sync flag as well as the quantity source.
     */
    private PlaceOrderQuantityEditor quantitySelector;
    private CVSCheckBox overrideAccountBox;

    //-- state
    private PaneChangeListener paneChangeListener;
    

    public OrderEntrySettingsPane(){


        super();

        //-- side
        displayBuySellButtonsBox = new CVSCheckBox("id_display_buy_sell_buttons", Messages.getMessage("Properties", "id_display_buy_sell_buttons"));
        showPricesBox = new CVSCheckBox("id_show_prices_selector", Messages.getMessage("Properties", "id_show_prices_selector"));
   
        String label = Messages.getMessage("OrderEntry", "id_sell_on_bid_buy_on_ask");
        sellOnBidRadio = new RadioButton(ButtonPosition.SELL_ON_BID_BUY_ON_ASK.getKey(),label);
        label = Messages.getMessage("OrderEntry", "id_buy_on_bid_sell_on_ask");
        buyOnBidRadio = new RadioButton(ButtonPosition.BUY_ON_BID_SELL_ON_ASK.getKey(), label);

        ButtonGroup group = new ButtonGroup();
        group.add(sellOnBidRadio);
        group.add(buyOnBidRadio);
        // Sell on bid is selected until loadFromSettings runs, matching the OrderEntrySettings
        // default.
        sellOnBidRadio.setSelected(true);

        usePlusToBuyBox = new CVSCheckBox("id_use_plus_to_buy_minus_to_sell", Messages.getMessage("Properties", "id_use_plus_to_buy_minus_to_sell"));

        //-- override
        confirmationSelector = new PlaceOrderConfirmationEditor();
        quantitySelector = new PlaceOrderQuantityEditor();
        overrideAccountBox = new CVSCheckBox("id_override_account", Messages.getMessage("Properties", "Override Default Account"));      

        //-- build content
        buildContent();
        // Sets the starting enabled state from the display checkbox before the listener is
        // attached.
        updateEnablements();

        // Attached after building, so later toggles of the display checkbox re-run
        // updateEnablements.
        paneChangeListener = new PaneChangeListener(this);
        displayBuySellButtonsBox.addCheckListener(paneChangeListener);
    }


    @Override
    public void dispose(){


        // When canClose() reports true the method returns here, before the listener is removed or
        // any child is disposed, and the base dispose is not called.
        if(canClose()){
            return;
        }

        displayBuySellButtonsBox.removeCheckListener(paneChangeListener);
        paneChangeListener = null;

        overrideAccountBox.dispose();

        showPricesBox.dispose();
        displayBuySellButtonsBox.dispose();
        usePlusToBuyBox.dispose();

        // The two editors are cleaned up with destroy rather than dispose.
        confirmationSelector.destroy();
        quantitySelector.destroy();

        buyOnBidRadio.dispose();;
        sellOnBidRadio.dispose();

        //-- call base cleanup methods
        super.dispose();
    }

    private void buildContent(){


        try{

            //-- nested panel contains side and most of the controls
            DisposablePanel nestedPanel = new DisposablePanel();
            // One row of two equal columns with 5-pixel gaps: the controls go on the left and the
            // override options on the right.
            nestedPanel.setLayout(new GridLayout(1,2,5,5));
            nestedPanel.add(buildControlsPanel());

            //-- add override panel
            nestedPanel.add(buildOverridePanel());


            //-- dialog panel
            this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
            add(nestedPanel);

            this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings pane - build content");
        }
    }

    /**
     * Horizontal glue after the component pushes it to the left edge of its row.
     */
    private DisposablePanel wrapInRow(JComponent component){


        DisposablePanel row = new DisposablePanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));       
        row.add(component);
        row.add(Box.createHorizontalGlue());

        return row;
    }

    private DisposablePanel buildOverridePanel(){

        DisposablePanel panel = new DisposablePanel();

        try{

            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            panel.add(wrapInRow(confirmationSelector));;
            // 15-pixel struts separate the three override rows, and the trailing vertical glue
            // keeps them at the top when the panel is taller.
            panel.add(Box.createVerticalStrut(15));

            panel.add(wrapInRow(quantitySelector));
            panel.add(Box.createVerticalStrut(15));

            panel.add(wrapInRow(overrideAccountBox));
            panel.add(Box.createVerticalGlue());
                     
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5,5,5,5)));

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings pane - override");
        }

        return panel;
    }

    private DisposablePanel buildControlsPanel(){

        DisposablePanel view = new DisposablePanel();

        try{

            
            // With the default relative positions, the two checkboxes share the first row. Once
            // gridx is 0, each later component goes in column 0 below the one before it.
            view.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1;
            constraints.anchor = GridBagConstraints.NORTHWEST;

            view.add(this.displayBuySellButtonsBox, constraints);
            view.add(this.showPricesBox, constraints);

            constraints.gridx = 0;
            // A 15-pixel left inset indents the radios under the checkboxes.
            constraints.insets.left = 15;

            view.add(this.sellOnBidRadio, constraints);
            view.add(this.buyOnBidRadio, constraints);

            // weighty 1 lets the last row take the spare height, which holds the earlier rows at
            // the top. The top inset of 22 spaces it from the radios, and the indent is reset.
            constraints.weighty = 1;
            constraints.insets.left = 0;
            constraints.insets.top = 22;

            view.add(wrapInRow(this.usePlusToBuyBox), constraints);

            view.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5,5,5,5)));

        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings pane - controls");
        }

        return view;
    }

    /**
     * PaneChangeListener calls this on each toggle of the display checkbox. It enables the prices
     * checkbox and both radios only while display is checked.
     */
    final void updateEnablements(){

        boolean enabled;

        try {
            
            enabled = displayBuySellButtonsBox.isSelected();
            showPricesBox.setEnabled(enabled);

           
            sellOnBidRadio.setEnabled(enabled);
            buyOnBidRadio.setEnabled(enabled);
            
        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings pane - update enablements");            
        }



    }

    public void loadFromSettings(OrderEntrySettings settings){


        try {

            
            //-- side
            displayBuySellButtonsBox.setSelected(settings.getDisplayBuySellButtons());
            // Any position other than BUY_ON_BID_SELL_ON_ASK, UNDEFINED included, selects sell on
            // bid.
            if(settings.getButtonPosition() == ButtonPosition.BUY_ON_BID_SELL_ON_ASK){
               buyOnBidRadio.setSelected(true);
            } else{
               sellOnBidRadio.setSelected(true);
            }
            showPricesBox.setSelected(settings.getShowPricesSelector());
            usePlusToBuyBox.setSelected(settings.getUsePlusToBuyAndMinusToSell());
         
            //-- override
            overrideAccountBox.setSelected(settings.getOverrideAccount());
            confirmationSelector.setConfirmation(settings.getPlaceOrderConfirmation());
            quantitySelector.setQuantitySource(settings.getPlaceOrderQtySource());
            quantitySelector.setCustomQuantity(settings.getCustomQuantity());
            quantitySelector.setSynchGroupedFrames(settings.getSynchGroupedFrames());

            // Recomputes enablement from the display checkbox state that was just loaded.
            updateEnablements();
            
        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings pane - load from settings");
        }
    }

    public void saveToSettings(OrderEntrySettings settings){

        try {

            settings.setDisplayBuySellButtons(displayBuySellButtonsBox.isSelected());
            // If sell on bid is not selected, BUY_ON_BID_SELL_ON_ASK is saved, so the pane never
            // writes UNDEFINED.
            settings.setButtonPosition(sellOnBidRadio.isSelected() ? ButtonPosition.SELL_ON_BID_BUY_ON_ASK : ButtonPosition.BUY_ON_BID_SELL_ON_ASK);
            settings.setShowPricesSelector(showPricesBox.isSelected());
            settings.setUsePlusToBuyAndMinusToSell(usePlusToBuyBox.isSelected());
            
            //-- override
            settings.setOverrideAccount(overrideAccountBox.isSelected());
            // Each setter notifies the settings' listeners on a real change, so one save can fire
            // several onSettingsUpdated calls. The quantity source is set before the custom
            // quantity.
            settings.setPlaceOrderConfirmation(confirmationSelector.getConfirmation());
            settings.setPlaceOrderQtySource(quantitySelector.getQuantitySource());
            settings.setCustomQuantity(quantitySelector.getCustomQuantity());
            // setSynchGroupedFrames does not notify, so this line alone never triggers listeners.
            settings.setSynchGroupedFrames(quantitySelector.canSynchGroupedFrames());
            
        } catch(Throwable x){

            ErrorReporter.report(x, getClass(), "QM - order entry settings pane - save to settings");
        }

    }
}
