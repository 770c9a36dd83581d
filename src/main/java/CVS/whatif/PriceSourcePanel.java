package CVS.whatif;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel used for choosing which price to use.
 * <dl>
 * <dt>Options:</dt>
 * <dd><em>Current price</em></dd>
 * <dd><em>Settlement price</em></dd>
 * </dl>
 **/
class PriceSourcePanel extends ComponentPanel implements StringActionListener {
    /** Action command to broadcast when the panel state is changed. **/
    private String actionCommand;
    /** Caption label of this panel. **/
    private AutoSizeLabel optionsLabel;
    /** Button selecting the current price. **/
    private RadioButton currentPriceButton;
    /** Button selecting the settlement price. **/
    private RadioButton settlementPriceButton;
    /** Listeners to this panel. **/
    private ObjectList listeners;

    /**
     * Creates a new <code>PriceSourcePanel</code> object.
     **/
    public PriceSourcePanel(String actionCommand) {
        // This string is what listeners receive on every selection change, not the command of the
        // button that was clicked.
        this.actionCommand = actionCommand;
        //-- instantiate components
        currentPriceButton = new RadioButton("use_current",
                Messages.getMessage("Options", "id_current_price"));
        settlementPriceButton = new RadioButton("use_settlement",
                Messages.getMessage("Options", "id_settlement_price"));
        optionsLabel = new AutoSizeLabel(
                Messages.getMessage("Options", "id_options_price"));
        //-- put buttons in a single group
        RadioGroup radioGroup = new RadioGroup();
        // Both buttons are in one group, so exactly one is selected, which lets getPriceSource
        // decide from currentPriceButton alone.
        radioGroup.addRadio(currentPriceButton);
        radioGroup.addRadio(settlementPriceButton);
        // This default is set before any listener is attached, so it notifies no one.
        currentPriceButton.setSelected(true); // initial value
        //-- instantiate listeners list
        listeners = new ObjectList(1);
        //-- register as a listener to buttons themselves too
        currentPriceButton.addActionListener(this);
        // The panel listens to its own buttons and passes clicks on to its listeners as
        // actionCommand.
        settlementPriceButton.addActionListener(this);
        //-- initialize panel's layout
        buildLayout();
    }

    /**
     * Releases this object's resources and removes any listener registered to
     * this panel.
     **/
    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Listeners are detached from the buttons before the buttons are disposed.
        currentPriceButton.removeActionListener(this);
        settlementPriceButton.removeActionListener(this);
        listeners.release();
        currentPriceButton.dispose();
        settlementPriceButton.dispose();
        super.destroy();
    }

    /**
     * Initialises this panel's layout.
     **/
    private void buildLayout() {
        //-- create the subpanel for the label
        ComponentPanel labelPanel = new ComponentPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(optionsLabel);
        labelPanel.add(Box.createHorizontalGlue());
        labelPanel.setOpaque(false);
        //-- create the subpanel for the buttons
        ComponentPanel buttonPanel = new ComponentPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(currentPriceButton);
        buttonPanel.add(settlementPriceButton);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.setOpaque(false);
        //-- create the main panel for this panel
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(labelPanel);
        add(buttonPanel);
        setOpaque(false);
    }

    /**
     * Sets this panel's font.
     **/
    @Override
    public void setFont(Font font) {
        // This sets only the panel's own font; applyFont sets the fonts of the label and buttons.
        super.setFont(font);
    }

    /**
     * Sets this panel's background color.
     **/
    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // A button is null if this runs before the constructor has assigned it.
        if (currentPriceButton != null)
            currentPriceButton.setBackground(color);
        if (settlementPriceButton != null)
            settlementPriceButton.setBackground(color);
    }

    /**
     * Sets the enable status for this panel.
     **/
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (optionsLabel != null)
            optionsLabel.setEnabled(enable);
        if (currentPriceButton != null)
            currentPriceButton.setEnabled(enable);
        if (settlementPriceButton != null)
            settlementPriceButton.setEnabled(enable);
    }

    /**
     * Returns the price source used in this panel.
     **/
    public OptionsPriceType getPriceSource() {
        // There are only two choices, so any state other than "current" is reported as the
        // settlement price.
        return currentPriceButton.isSelected() ? OptionsPriceType.USE_CURRENT_PRICE
                : OptionsPriceType.USE_SETTLEMENT_PRICE;
    }

    /**
     * Sets the price source used in this panel.
     **/
    public void setPriceSource(OptionsPriceType priceSource) {
        // Any other value leaves the selection as it is.
        if (priceSource == OptionsPriceType.USE_CURRENT_PRICE)
            currentPriceButton.setSelected(true);
        else if (priceSource == OptionsPriceType.USE_SETTLEMENT_PRICE)
            settlementPriceButton.setSelected(true);
    }

    /**
     * Adds a listener to this panel.<br>
     **/
    public void addListener(StringActionListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the specified listener from this panel.<br>
     **/
    public void removeListener(StringActionListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies all listeners that a selection in the panel has changed.<br>
     **/
    private void fireSelectionChanged() {
        for (int i = 0; i < listeners.size(); i++)
            ((StringActionListener) listeners.get(i))
                    .actionPerformed(actionCommand);
    }

    /**
     * Executed when a button of this panel has been clicked.
     **/
    @Override
    public void actionPerformed(String command) {
        // Commands are the strings given to the buttons in the constructor; a click is passed on
        // only if the clicked button is selected afterwards.
        if (command == "use_current") {
            if (currentPriceButton.isSelected())
                fireSelectionChanged();
        } else if (command == "use_settlement") {
            if (settlementPriceButton.isSelected())
                fireSelectionChanged();
        }
    }

    /**
     * Applies a font to each component contained in this panel.
     **/
    public void applyFont(Font font) {
        // All three components get a plain version of the given font, so a bold font passed in is
        // shown plain.
        Font plainFont = FontFactory.deriveFontByStyle(font,
                FontStyle.STYLE_PLAIN);
        if (optionsLabel != null)
            optionsLabel.setFont(plainFont);
        if (currentPriceButton != null)
            currentPriceButton.setFont(plainFont);
        if (settlementPriceButton != null)
            settlementPriceButton.setFont(plainFont);
    }
}
