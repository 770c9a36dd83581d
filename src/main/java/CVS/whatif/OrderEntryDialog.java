package CVS.whatif;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.order.Side;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Dialog used for entering a position's side, quantity, contract and price.
 **/
class OrderEntryDialog extends PopupContent {
    /**
     * Constant used for identifying the action originated by
     * <code>contractCombo</code>.
     **/
    private final String CONTRACT_ACTION = "CTR";
    /** OK/Cancel panel at the bottom. **/
    private OkCancelPane buttonPanel;
    /**
     * <code>true</code> if this dialog was closed through the Ok button.
     **/
    private boolean confirmed;
    /** Field for selecting the contract owned by the position. **/
    private ContractField contractCombo;
    /** Field for selecting the position's qty. **/
    private IntegerEditor quantityField;
    /** Field for deciding the price at which creating the position. **/
    private PriceEditor priceField;
    /** Flag used for "long" position selection. **/
    private RadioButton buyButton;
    /** Flag used for "short" position selection. **/
    private RadioButton sellButton;

    /**
     * Creates a new <code>OrderEntryDialog</code> object.
     **/
    public OrderEntryDialog(WhatIfPosition position) {
        //-- set the dialog's title
        setTitle(Messages.getMessage("General", "Position"));

        //-- resolve the correct font metrics to use when laying components
        // out.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Sizes come from the plain default font, so all fields line up.
        FontMetrics fmx = FallbackFont.getMetrics(font);
        // The height is the font height plus 6, with 20 as the minimum. For example, a font height
        // of 13 gives 19, which is raised to 20, and a font height of 16 gives 22.
        int fieldHeight = Math.max(fmx.getHeight() + 6, 20);
        // The width is twelve 'W' widths, with 100 as the minimum. For example, a 'W' of 11 px
        // gives 132, and a 'W' of 7 px gives 84, which is raised to 100.
        int baseFieldWidth = Math.max(fmx.charWidth('W') * 12, 100);

        //-- create the OK/Cancel panel
        buttonPanel = new OkCancelPane();

        //-- create input fields
        this.contractCombo = new ContractField(CONTRACT_ACTION, 0,
                false, false, Alignment2.RIGHT);
        this.contractCombo.addActionListener(new DialogCommandForwarder(this));
        contractCombo.setContract(position.getSecurity());
        contractCombo.setFixedSize(baseFieldWidth, fieldHeight);

        this.quantityField = new IntegerEditor("", 1, 1, 1000);
        this.quantityField.setValue(position.getQuantity());
        this.quantityField.setFont(FontFactory
                .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        char psymbol = position.getSecurity().getPriceSymbol();
        double tick = position.getSecurity().getTickSize();
        // In decimal mode the price symbol is replaced by its decimal form for this tick size.
        if (PriceConverter.isDecimal()) {
            char newpsymbol = PriceConverter.getDecimalPfi(psymbol, tick);
            if (psymbol != newpsymbol)
                psymbol = newpsymbol;
        }

        this.quantityField.setFont(font);
        this.quantityField.setFieldSize(baseFieldWidth, fieldHeight);

        this.priceField = new PriceEditor("");
        // The symbol and tick size are applied before the initial price is set.
        this.priceField.setPrice(psymbol, tick);
        this.priceField.setValue(position.getPrice());
        this.priceField.setFont(font);
        this.priceField.setFixedSize(baseFieldWidth, fieldHeight);

        // create radio choices
        this.buyButton = new RadioButton("", "Long");
        this.sellButton = new RadioButton("", "Short");
        RadioGroup direction = new RadioGroup();
        direction.addRadio(buyButton);
        direction.addRadio(sellButton);
        // If the side is neither BUY nor SELL, no button starts selected, and createOrder then
        // reports SELL.
        if (position.getAccount() == Side.BUY)
            this.buyButton.setSelected(true);
        else if (position.getAccount() == Side.SELL)
            this.sellButton.setSelected(true);

        //-- create the layout
        buildLayout();

        //-- when everything is done and set, add listeners
        contractCombo.addActionListener(getActionListener());
        // OK and Cancel reach onCommand only through this listener, added after layout is
        // complete.
        buttonPanel.addListener(getActionListener());
    }

    /**
     * Releases this object's resources.
     **/
    @Override
    public void destroy() {
        if (canClose())
            return;

        //-- update listeners
        contractCombo.removeActionListener(getActionListener());
        buttonPanel.removeListener(getActionListener());

        //-- release components
        contractCombo.destroy();
        quantityField.destroy();
        priceField.destroy();
        buyButton.dispose();
        sellButton.dispose();
        buttonPanel.destroy();

        super.destroy();
    }

    /**
     * This method lays the input fields and buttons out.
     **/
    private void buildLayout() {
        //-- create the labels panel
        // for the time being, it is wise to try making all fields having the
        // same width.
        int width = contractCombo.getPreferredSize().width;
        // Every field takes the contract field's preferred width, so this must run after the
        // contract field is sized in the constructor.
        this.quantityField.setWidth2(width);
        this.priceField.setWidth2(width);

        //-- assemble fields in horizontal panels
        ComponentPanel side = new ComponentPanel();
        side.setLayout(new BoxLayout(side, BoxLayout.X_AXIS));
        side.add(buyButton);
        side.add(Box.createHorizontalGlue());
        side.add(sellButton);

        ComponentPanel quantity = new ComponentPanel();
        quantity.setLayout(new BoxLayout(quantity, BoxLayout.X_AXIS));
        quantity.add(Box.createHorizontalGlue());
        quantity.add(quantityField);

        ComponentPanel contract = new ComponentPanel();
        contract.setLayout(new BoxLayout(contract, BoxLayout.X_AXIS));
        contract.add(Box.createHorizontalGlue());
        contract.add(contractCombo);

        ComponentPanel price = new ComponentPanel();
        price.setLayout(new BoxLayout(price, BoxLayout.X_AXIS));
        price.add(Box.createHorizontalGlue());
        price.add(priceField);

        //-- create the panels for label and input fields
        ComponentPanel labels = new ComponentPanel();
        // The label and field grids both have four rows in the same order (side, quantity,
        // contract, price); a new row must be added to both.
        labels.setLayout(new GridLayout(4, 1));
        labels.add(new AutoSizeLabel("Side"));
        labels.add(new AutoSizeLabel("Quantity"));
        labels.add(new AutoSizeLabel(Messages.getMessage("OrderEntry",
                "Contract")));
        labels.add(new AutoSizeLabel("Price"));

        ComponentPanel fields = new ComponentPanel();
        fields.setLayout(new GridLayout(4, 1));
        fields.add(side);
        fields.add(quantity);
        fields.add(contract);
        fields.add(price);

        //-- lay labels and fields panels out
        ComponentPanel layout = new ComponentPanel();
        // A 10 px gap between labels and fields, matching the 10 px outer gap and border below.
        layout.setLayout(new BorderLayout(10, 10));
        layout.add(labels, "West");
        layout.add(fields, "Center");
        //-- add the resulting panel, together with the button one, to this
        // dialog's content pane.
        setLayout(new BorderLayout(10, 10));
        add(layout, "Center");
        add(buttonPanel, "South");

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Returns <code>true</code> if this dialog was closed by user clicking the
     * <em>OK</em> button, <code>false</code> otherwise.
     **/
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Creates the <code>WhatIfPosition</code> instance represented by this
     * dialog.
     * 
     * @return a new <code>WhatIfPosition</code> object built with data
     *         specified in this dialog's widgets, or <code>null</code> if it is
     *         not possible to collect all the required information (i.e., if
     *         some value is invalid).
     **/
    public WhatIfPosition createOrder() {
        Contract contract = contractCombo.getContract();
        // Returns null when no contract is chosen or the price cannot be read (NaN); callers must
        // handle null.
        if (contract == null)
            return null;

        double price = priceField.getValue();
        if (Double.isNaN(price))
            return null;

        // Any state other than Long, including no selection, becomes SELL.
        Side side = buyButton.isSelected() ? Side.BUY : Side.SELL;
        int quantity = quantityField.getValue();
        return new WhatIfPosition(side, quantity, contract, price);
    }

    /**
     * Executed when buttons are pressed. This method sets
     * <code>confirmed</code> flag and closes this instance if the <code>OK</code>
     * or <code>Cancel</code> button is pressed.
     **/
    @Override
    protected void onCommand(String command) {
        // -- Ok button
        if (command == "Ok") {
            // The flag is set before requestClose so that isConfirmed is already correct while the
            // close is handled.
            confirmed = true;
            requestClose();
        }
        // -- Cancel button
        else if (command == "Cancel") {
            confirmed = false;
            requestClose();
        }
        // -- contract modified
        else if (command == CONTRACT_ACTION) {
            // When the contract changes, the price symbol and the tick size follow it.
            Contract contract = contractCombo.getContract();
            if (contract != null) {
                char psymbol = contract.getPriceSymbol();
                double tick = contract.getTickSize();
                if (PriceConverter.isDecimal())
                    psymbol = PriceConverter.getDecimalPfi(psymbol, tick);
                priceField.setPrice(psymbol, tick);
            }
        } else
            super.onCommand(command);
    }
}
