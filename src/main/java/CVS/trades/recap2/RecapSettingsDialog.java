/*
 * Popup page that lets the user pick the three trades recap options with radio button groups and
 * writes any change back to a RecapSettings. The option panel is built from the current settings,
 * so each group starts on the stored value. On Ok, onCommand compares each group with the stored
 * value, sets only the differences and, when any exist, starts one asynchronous save and marks the
 * page changed. The owner reads isChanged to decide whether to rebuild its recap.
 */
package CVS.trades.recap2;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

/**
 * Settings page for the trades recap options. The initial settings are
 * compared on Ok to find changes requiring a settings update.
 */
class RecapSettingsDialog extends PopupContent {

    /**
     * Holds the Ok and Cancel buttons; their command strings are the first argument of
     * addLabeledIconButton and are what onCommand compares.
     */
    private ControlPane buttons;

    private RadioButton titleContractButton;

    private RadioButton titleQuotedButton;

    private RadioButton tradesContractButton;

    private RadioButton tradesQuotedButton;
    
    private RadioButton tradesMonthButton;

    private RadioButton legPriceButton;

    private RadioButton differentialButton;

    /**
     * Settings edited by this dialog.
     */
    private RecapSettings settings;
    
    /**
     * True only after an Ok that changed at least one option; an Ok without changes and any other
     * command reset it to false.
     */
    private boolean changed;

    public RecapSettingsDialog ( RecapSettings settings ) {
        this.settings = settings;
        buildUi();
    }

    @Override
    public void release() {
        if ( canClose () ) {
            return;
        }
        if ( buttons != null ) {
            buttons.removeAll ();
        }
        settings = null;
        super.release();
    }

    private void buildUi () {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(10, 10));
            buttons = new ControlPane(0, 10);
            buttons.addListener(getActionListener());
            buttons.addLabeledIconButton("Ok", 
                Messages.getMessage ("General", "Ok"), IconLoader.loadIcon ("ok"));
            buttons.addLabeledIconButton("Cancel", 
                Messages.getMessage ("General", "Cancel"), IconLoader.loadIcon("cancel"));
            buttons.setControlUI("Ok", StyledButtonUI.createConfirmation ());
            buttons.setControlUI("Cancel", StyledButtonUI.createRegular ());
            FontMetrics metrics = FallbackFont.getMetrics (FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // Both buttons get eight widths of W plus 5 pixels by the font height plus 15; for
            // example a W of 11 px and a height of 16 give 93 by 31.
            int width = metrics.charWidth('W') * 8 + 5;
            int height = metrics.getHeight () + 15;
            buttons.setControlSize("Ok", width, height);
            buttons.setControlSize("Cancel", width, height);
        add(createOptionsPanel (), BorderLayout.NORTH);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command) {
        if ( command.equals("Ok") ) {
            // Each option is compared with the stored value before it is set, so update is true
            // only when something really differs.
            boolean update = false;
            String titleAs = titleContractButton.isSelected() ? "Contract" : "Quoted Instrument";
            if ( !titleAs.equals (settings.getTitleAs())) {
                update = true;
                settings.setTitleAs (titleAs);
            }
            // The trades choice resolves in the order Contract, Quoted Instrument, then Trading
            // Month: with neither of the first two selected the result is Trading Month.
            String tradesAs = tradesContractButton.isSelected() ? "Contract" : "Quoted Instrument";
            if ( !tradesContractButton.isSelected() ) {
                tradesAs = tradesQuotedButton.isSelected() ? "Quoted Instrument" : "Trading Month";
            }
            if ( !tradesAs.equals (settings.getTradesAs ())) {
                update = true;
                settings.setTradesAs(tradesAs);
            }
            // Anything but the differential button counts as leg price, matching how isLegPrice
            // reads the property.
            boolean legPrice = !differentialButton.isSelected();
            if ( settings.isLegPrice () != legPrice ) {
                update = true;
                settings.setLegPrice(legPrice);
            }
            if ( update ) {
                // One save covers all changed options and runs on a worker thread.
                settings.saveSettings ();
                changed = true;
            }
            else changed = false;
            
        }
        else {
            // Cancel and any other command discard the selection; no setter was called, so the
            // settings keep their stored values.
            changed = false;
        }
        hidePopup();
    }

    @Override
    public void handleClose() {
        // Closing the window hides the popup without touching changed, so it keeps the value from
        // the last Ok or Cancel, false if there was none.
        hidePopup();
    }

    private ComponentPanel createOptionsPanel () {
        ComponentPanel optionsPanel = new ComponentPanel ();
        // Labels and buttons stack in one column, and the vertical struts space the groups apart.
        optionsPanel.setLayout(new BoxLayout (optionsPanel, BoxLayout.Y_AXIS));

        AutoSizeLabel titleLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Title as"));
        AutoSizeLabel tradesLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Trades as"));

        titleContractButton = new RadioButton("Contract", Messages.getMessage("OrderEntry", "Contract"));
        titleQuotedButton = new RadioButton("Quoted Instrument", Messages.getMessage("OrderEntry", "Quoted Instrument"));
        ButtonGroup titleOptionGroup = new ButtonGroup();
        titleOptionGroup.add(titleContractButton);
        titleOptionGroup.add(titleQuotedButton);
        // Only an exact Contract selects the contract button; any other stored value, including an
        // unknown one, shows Quoted Instrument.
        if ( settings.getTitleAs().equals("Contract") ) {
            titleContractButton.setSelected(true);
        }
        else {
            titleQuotedButton.setSelected(true);
        }

        // The three trades buttons share one group and one of them is always selected below;
        // Trading Month is picked for any value that is neither Contract nor Quoted Instrument.
        tradesMonthButton = new RadioButton("Trading Month", Messages.getMessage("OrderEntry", "Trading Month"));
        tradesContractButton = new RadioButton("Contract", Messages.getMessage("OrderEntry", "Contract"));
        tradesQuotedButton = new RadioButton("Quoted Instrument", Messages.getMessage("OrderEntry", "Quoted Instrument"));
        ButtonGroup tradesOptionGroup = new ButtonGroup();
        tradesOptionGroup.add(tradesContractButton);
        tradesOptionGroup.add(tradesQuotedButton);
        tradesOptionGroup.add(tradesMonthButton);
        /*
        Month is default.
        */
        if ( settings.getTradesAs().equals("Contract") ) {
            tradesContractButton.setSelected(true);
        }
        else if ( settings.getTradesAs().equals("Quoted Instrument") ) {
            tradesQuotedButton.setSelected(true);
        }
        else {
            tradesMonthButton.setSelected(true);
        }

        AutoSizeLabel legsLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Strategy legs per"));
        legPriceButton = new RadioButton("Leg price", Messages.getMessage("OrderEntry", "Leg price"));
        differentialButton = new RadioButton("Differential price", Messages.getMessage("OrderEntry", "Differential price"));
        ButtonGroup legsGroup = new ButtonGroup();
        legsGroup.add(legPriceButton);
        legsGroup.add(differentialButton);
        // Follows isLegPrice, so an unknown stored value shows as leg price.
        if ( settings.isLegPrice() ) {
            legPriceButton.setSelected(true);
        }
        else {
            differentialButton.setSelected(true);
        }

        optionsPanel.add(titleLabel);
        optionsPanel.add( Box.createVerticalStrut(10) );
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(titleContractButton);
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(titleQuotedButton);
        optionsPanel.add( Box.createVerticalStrut(20) );
        optionsPanel.add(tradesLabel);
        optionsPanel.add( Box.createVerticalStrut(10) );
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(tradesContractButton);
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(tradesQuotedButton);
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(tradesMonthButton);
        optionsPanel.add( Box.createVerticalStrut(20) );
        optionsPanel.add(legsLabel);
        optionsPanel.add( Box.createVerticalStrut(10) );
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(legPriceButton);
        optionsPanel.add( Box.createHorizontalStrut(5) );
        optionsPanel.add(differentialButton);
        
        return optionsPanel;
    }

    boolean isChanged() {
        return changed;
    }
    
}
