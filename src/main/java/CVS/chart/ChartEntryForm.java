/*
 * Shows the settings of a chart being imported, lets the user check them, and turns them into a
 * series description. applySelection copies an OverlaySettings result into the contract field, the
 * read-only box size and reversal labels and the editable name, and keeps its description and
 * parameter list for getSourceName and getSourceFormat. canAdvance validates those values and
 * shows a warning on the first failure. getDescriptor builds a PFChartSpec from the same values
 * and pairs it with the data source. All widgets are created in createSeparator, so it must run
 * before any method that reads them.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.cache.InstrumentRights;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractField;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.util.MathUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

class ChartEntryForm extends ChartImportBase {
    private ContractField contractField;
    private EditorField chartNameField;
    private JLabel boxSizeLabel;
    private JLabel reversalLabel;
    private String sourceName;
    private ObjectListView chartSpec;
    /**
     * Price symbol of the contract last loaded by applySelection, or a blank until then;
     * isValidBoxSize rejects any contract whose symbol differs, so a contract swapped in
     * afterwards with another symbol fails validation.
     */
    private char contractType = ' ';
    /**
     * Unformatted box size as text, taken from the selection; getDescriptor parses the number from
     * here rather than from the formatted label.
     */
    private String priceText = null;

    public ChartEntryForm(String name, String defFName) {
        super(name, defFName);
    }

    @Override
    public void destroy() {
        if (!this.canClose()) {
            super.destroy();
        }

    }

    @Override
    SeriesDescriptor getDescriptor() {
        DataSource2 spec = this.getDataSource();
        String cName = this.contractField.getContract() == null ? "" : this.contractField.getContract().toString();
        // The reversal label must hold a plain integer; Integer.parseInt throws
        // NumberFormatException on its empty text before applySelection has filled it.
        int revAmount = Integer.parseInt(this.reversalLabel.getText());
        Double price = Double.NaN;

        try {
            // priceText stays null until applySelection runs. A null or unparsable price is caught and
            // printed, and the price stays NaN.
            price = Double.parseDouble(this.priceText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The spec takes the contract name, the numeric box size and the reversal count, and the
        // user's chart name is then set as its label.
        PFChartSpec eData = new PFChartSpec(cName, price, revAmount);
        eData.setLabel(this.chartNameField.getText());
        return new SeriesDescriptor(eData, spec);
    }

    @Override
    void applySelection(OverlaySettings result) {
        Contract c = result.contract;
        this.contractField.setContract(c);
        String nameBase = c == null ? "" : c.getName();
        this.chartNameField.setText(Messages.getMessage("Charts", "Imported") + " " + nameBase);
        // A blank symbol stands for no contract, matching the field's initial value.
        this.contractType = c != null ? c.getPriceSymbol() : ' ';
        this.priceText = String.valueOf(result.scale);
        String boxSizeText = this.priceText;
        // The raw text "-1" stays unformatted, and so does any value without a contract, because
        // PriceCodec needs the contract's price symbol; canAdvance reads "-1" as no box size.
        if (result.contract != null && !this.priceText.equals("-1")) {
            boxSizeText = PriceCodec.formatValue(result.contract.getPriceSymbol(), result.scale);
        }

        this.boxSizeLabel.setText(boxSizeText);
        // dateMode is shown as the reversal amount; canAdvance and getDescriptor parse this text
        // back as an integer.
        this.reversalLabel.setText(String.valueOf(result.dateMode));
        this.sourceName = result.description;
        this.chartSpec = result.parameters;
    }

    @Override
    String getSourceName() {
        return this.sourceName;
    }

    @Override
    ImportType getType() {
        return null;
    }

    @Override
    protected ComponentPanel createSeparator() {
        Font baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(baseFont);
        // Fields get a fixed size of ten widths of W by the font height plus 5; with a 9 px W and
        // a 15 px height that is 90 by 20.
        int charWidth = metrics.stringWidth("W") * 10;
        int fieldHeight = metrics.getHeight() + 5;
        ComponentPanel side = new ComponentPanel();
        side.setBackground(Color.WHITE);
        // Three stacked rows: the title, the bordered grid of captions and values, then glue that
        // takes up spare height.
        side.setLayout(new GridLayout(3, 1));
        String title = Messages.getMessage("Charts", "id_accept_contract");
        side.add(this.createLabel(title));
        ComponentPanel midSection = new ComponentPanel();
        midSection.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        Border outerBorder = BorderFactory.createEtchedBorder();
        Border innerPadding = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(outerBorder, innerPadding);
        midSection.setBorder(compoundBorder);
        this.contractField = this.createContractField("Contract field");
        this.contractField.setFont(baseFont);
        this.contractField.setFixedSize(charWidth, fieldHeight);
        this.chartNameField = new EditorField("Chart Name");
        this.chartNameField.setFixedSize(charWidth, fieldHeight);
        this.boxSizeLabel = new JLabel();
        this.boxSizeLabel.setBackground(Color.WHITE);
        this.reversalLabel = new JLabel();
        this.reversalLabel.setBackground(Color.WHITE);
        String contractText = Messages.getMessage("OrderEntry", "Contract");
        String boxSizeText = Messages.getMessage("Charts", "Box size");
        String reversalText = Messages.getMessage("Charts", "Reversal Amount");
        String titleText = Messages.getMessage("OrderEntry", "Chart Name");
        // All four captions get the widest caption's width plus 50 so the value column lines up;
        // captions of 80, 95, 120 and 70 px give 170.
        int maxLabelWidth = MathUtil.maxOf(new int[]{metrics.stringWidth(contractText), metrics.stringWidth(boxSizeText), metrics.stringWidth(reversalText), metrics.stringWidth(titleText)}) + 50;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.5D;
        gbc.anchor = GridBagConstraints.LINE_START;
        AutoSizeLabel contractLabel = new AutoSizeLabel(contractText);
        contractLabel.setFont(baseFont);
        contractLabel.setFixedWidth(maxLabelWidth);
        midSection.add(contractLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        this.contractField.setFont(baseFont);
        midSection.add(this.contractField, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        // The same constraints object is reused, so this weight and the 10 px top inset also apply
        // to rows 2 and 3; only row 0 has no gap above it.
        gbc.weighty = 1.0D;
        gbc.insets = new Insets(10, 0, 0, 0);
        AutoSizeLabel boxLabel = new AutoSizeLabel(boxSizeText);
        boxLabel.setFont(baseFont);
        boxLabel.setFixedWidth(maxLabelWidth);
        midSection.add(boxLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        this.boxSizeLabel.setFont(baseFont);
        midSection.add(this.boxSizeLabel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        AutoSizeLabel reversalLabel = new AutoSizeLabel(reversalText);
        reversalLabel.setFont(baseFont);
        reversalLabel.setFixedWidth(maxLabelWidth);
        midSection.add(reversalLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 2;
        this.reversalLabel.setFont(baseFont);
        midSection.add(this.reversalLabel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 3;
        AutoSizeLabel titleLabel = new AutoSizeLabel(titleText);
        titleLabel.setFont(baseFont);
        titleLabel.setFixedWidth(maxLabelWidth);
        midSection.add(titleLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 3;
        this.chartNameField.setFont(baseFont);
        midSection.add(this.chartNameField, gbc);
        midSection.setBackground(Color.WHITE);
        side.add(midSection);
        side.add(Box.createVerticalGlue());
        return side;
    }

    private ContractField createContractField(String name) {
        ContractField field = new ContractField(name);
        field.setFilter(new InstrumentRights());
        return field;
    }

    @Override
    protected boolean canAdvance() {
        // An empty message means every check passed; the if-chain stops at the first failing
        // check.
        String error = "";
        // Formula contracts are rejected before the box size is tested against their tick size.
        if (this.contractField.getContract() != null && ContractFactory.getInstance().isFormula(this.contractField.getContract())) {
            error = Messages.getMessage("Charts", "No spread contract is allowed");
        } else if (this.contractField.getContract() != null && !this.isValidBoxSize(this.contractField.getContract())) {
            // The message fills its placeholders from this map: a line break and the contract's
            // tick size.
            String tickSize = "" + this.contractField.getContract().getTickSize();
            HashMap<String, String> replacements = new HashMap(2);
            replacements.put("lineSeparator", "\n");
            replacements.put("minPriceVariation", tickSize);
            error = Messages.getMessage("Charts", "id_min_price_variation", replacements);
        } else if (this.boxSizeLabel.getText() != null && this.boxSizeLabel.getText().trim().length() != 0 && !this.boxSizeLabel.getText().trim().equals("-1")) {
            // A non-numeric reversal text makes Integer.parseInt throw NumberFormatException
            // instead of producing a warning.
            if (this.reversalLabel.getText() == null || this.reversalLabel.getText().trim().length() == 0 || Integer.parseInt(this.reversalLabel.getText().trim()) == -1) {
                error = Messages.getMessage("Charts", "no_rev_amount");
            }
        } else {
            error = Messages.getMessage("Charts", "no_box_size");
        }

        if (error.length() == 0) {
            return true;
        } else {
            // The warning is shown over this form with the localized Warning title, and advancing
            // is refused.
            MessageWindow dlg = new MessageWindow(error, MessageWindow.WARNING);
            String cText = Messages.getMessage("General", "Warning");
            dlg.show(this, cText, true);
            return false;
        }
    }

    /**
     * Valid only when the contract's price symbol matches the one loaded, and the box size is a
     * whole multiple of the tick size. For example, box 1.0 with tick 0.25 passes. A null contract
     * is never valid.
     */
    private boolean isValidBoxSize(Contract contract) {
        if (contract != null) {
            double tickSize = contract.getTickSize();
            if (contract.getPriceSymbol() != this.contractType) {
                return false;
            }

            // The box size is parsed from the formatted label with the contract's price symbol,
            // undoing the formatting that applySelection applied.
            double factor = PriceCodec.parseValue(contract.getPriceSymbol(), this.boxSizeLabel.getText().trim());
            // The 1e-9 tolerance absorbs floating error: 0.3 / 0.1 gives 2.9999999999999996, which
            // rounds to 3, so a 0.3 box with a 0.1 tick passes.
            if (Math.abs(factor / tickSize - Math.round(factor / tickSize)) < 1e-9) {
                return true;
            }
        }

        return false;
    }

    @Override
    ObjectListView getSourceFormat() {
        // The parameter list copied by applySelection; null until a selection has been applied.
        return this.chartSpec;
    }

    @Override
    boolean isActive() {
        return true;
    }

    @Override
    int getOffset() {
        return 0;
    }
}
