/*
 * Provides a popup for trying out price font sizes. Three sample rows show a decimal, a fractional
 * and a legacy price, and three integer editors set the whole-part size, the fractional-part size
 * and the difference between them. Each editor change arrives in actionPerformed, which recomputes
 * the other editors and the shared priceFont and fractFont, and then refreshFonts pushes those
 * fonts into the samples. A whole-size change uses the lookup table when fontSynced is set.
 * Otherwise, manualMode keeps the difference and derives the fraction, while neither flag keeps
 * the fraction and derives the difference.
 */
package CVS.test;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.text.ForwardingTextRenderer;
import CVS.text.OptionTextRenderer;
import CVS.text.PlainTextRenderer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PricePanel extends PopupContent implements StringActionListener {
    private static String sampleDecimal = "23.225";
    private static String sampleFractional = "23 6/8";
    private static String sampleLegacy = "23^6";

    private static String legacyStyleLabel = "Legacy";
    private static String fractionalStyleLabel = "Fractional";
    private static String decimalStyleLabel = "Decimal";

    /**
     * These three labels double as the command strings that actionPerformed compares to tell the
     * three editors apart.
     */
    private static String wholePartSizeLabel = "Manual whole part font size";
    private static String fractPartSizeLabel = "Manual fract part font size";
    private static String relativeSizeLabel = "Relative font size difference";

    static String manualAdjustKey = "Price font manual adjustments";

    static String boldFontKey = "Use bold font";
    static String predefinedFontKey = "Use predefined font";
    static int minFontSize = 8;

    private TitledValuePanel legacyStyleRow;
    private TitledValuePanel fractionalStyleRow;
    private TitledValuePanel decimalStyleRow;

    private StateListener changeListener;

    IntegerEditor relativeSizeSpinner;
    IntegerEditor wholeSizeSpinner;
    IntegerEditor fractSizeSpinner;

    CVSCheckBox manualRadio;
    private CVSCheckBox boldRadio;
    private CVSCheckBox predefinedRadio;

    /**
     * Both flags pick how a whole-part size change propagates, with fontSynced checked before
     * manualMode.
     */
    boolean manualMode;
    boolean fontSynced;

    /**
     * Fonts for the whole and fractional parts of the samples; actionPerformed rebuilds them and
     * refreshFonts applies them.
     */
    Font priceFont;
    Font fractFont;

    /**
     * Raw map from whole-part size to fractional-part size, with keys 9 through 36; for example,
     * 20 maps to 18 and 30 maps to 25. Collectors.toMap would throw IllegalStateException on a
     * repeated key.
     */
    private Map fontSizeMap;

    public PricePanel(){
        // Components must exist before buildPanels lays them out and before refreshFonts applies
        // the starting fonts.
        this.initComponents();
        this.buildPanels();

        this.refreshFonts();

        this.setInitialSize(620, 350);
        this.setResizable(true);
        this.setTitle("Test Price Rendering");
    }

    @Override
    public void destroy(){
        if(this.canClose()){
            return;
        }

        legacyStyleRow.destroy();
        fractionalStyleRow.destroy();
        decimalStyleRow.destroy();

        wholeSizeSpinner.destroy();
        fractSizeSpinner.destroy();
        relativeSizeSpinner.destroy();
        manualRadio.dispose();
        super.destroy();
    }

    private void initComponents(){
        // Starting fonts are 12 point for the whole part and 10 point for the fraction, both
        // derived from the default plain font.
        priceFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN), 12f);
        fractFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_PLAIN), 10f);

        // One StateListener instance receives changes from all three check boxes.
        changeListener = new StateListener(this);

        manualRadio = new CVSCheckBox(manualAdjustKey, manualAdjustKey);
        manualRadio.setFont(priceFont);
        manualRadio.addCheckListener(changeListener);

        boldRadio = new CVSCheckBox(boldFontKey, boldFontKey);
        boldRadio.setFont(priceFont);
        boldRadio.addCheckListener(changeListener);

        predefinedRadio = new CVSCheckBox(predefinedFontKey, predefinedFontKey);
        predefinedRadio.setFont(priceFont);
        predefinedRadio.addCheckListener(changeListener);

        // The panel itself listens to all three editors, and actionPerformed tells them apart by
        // their labels.
        relativeSizeSpinner = new IntegerEditor(relativeSizeLabel, 2, 0, 26);
        relativeSizeSpinner.setSize(100, 20);
        relativeSizeSpinner.setFont(priceFont);
        relativeSizeSpinner.addListener(this);

        wholeSizeSpinner = new IntegerEditor(wholePartSizeLabel, 12, 10, 36);
        wholeSizeSpinner.setSize(100, 20);
        wholeSizeSpinner.setFont(priceFont);
        wholeSizeSpinner.addListener(this);

        fractSizeSpinner = new IntegerEditor(fractPartSizeLabel, 10, 10, 12);
        fractSizeSpinner.setSize(100, 20);
        fractSizeSpinner.setFont(priceFont);
        fractSizeSpinner.addListener(this);

        // Each sample row pairs one renderer type with one sample string: forwarding for legacy,
        // plain for decimal and option for fractional.
        legacyStyleRow = new TitledValuePanel(
                this, new ForwardingTextRenderer(), 'H', legacyStyleLabel);
        legacyStyleRow.setFont(priceFont);
        legacyStyleRow.getLabel().setText(sampleLegacy);

        decimalStyleRow = new TitledValuePanel(
                this, new PlainTextRenderer(), '3', decimalStyleLabel);
        decimalStyleRow.setFont(priceFont);
        decimalStyleRow.setLabelText(sampleDecimal);

        fractionalStyleRow = new TitledValuePanel(this,
                new OptionTextRenderer(), 'H', fractionalStyleLabel);
        fractionalStyleRow.setFont(priceFont);
        fractionalStyleRow.setLabelText(sampleFractional);

        // Starts with the manual check box ticked and the difference editor disabled.
        manualRadio.setSelected(true);
        relativeSizeSpinner.setEnabled(false);

        // Whole part font size -> fractional part font size
        fontSizeMap = Stream.of(new Integer[][] {
                {9, 9},
                {10, 10},
                {11, 10},
                {12, 11},
                {13, 11},
                {14, 12},
                {15, 13},
                {16, 14},
                {17,14},
                {18, 15},
                {19, 17},
                {20, 18},
                {21, 19},
                {22, 20},
                {23, 20},
                {24, 21},
                {25, 22},
                {26, 23},
                {27, 24},
                {28, 24},
                {29, 25},
                {30, 25},
                {31, 27},
                {32, 29},
                {33, 30},
                {34, 31},
                {35, 32},
                {36, 32},
        }).collect(Collectors.toMap(integers -> integers[0], integers -> integers[1]));
    }

    /**
     * Builds the check-box row, the three labelled editor rows and the row of samples, then nests
     * them in a border layout that fills the panel.
     */
    private void buildPanels(){
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));

        // Build the manual/bold panel
        JPanel topPanel = new JPanel();
        topPanel.setBorder(BorderFactory.createTitledBorder("Price Rendering Style"));
        topPanel.setLayout(new GridLayout(1, 4, 5, 5));
        topPanel.add(boldRadio);
        topPanel.add(manualRadio);
        topPanel.add(predefinedRadio);
        southPanel.add(topPanel);

        // Build the Whole/Fract panel
        JPanel adjustPanel = new JPanel();
        adjustPanel.setBorder(BorderFactory.createTitledBorder("Price Font Adjustments"));
        // One row per editor, in the order whole size, fraction size, difference.
        adjustPanel.setLayout(new GridLayout(3, 1, 5, 5));

        ComponentPanel row = createRow(wholeSizeSpinner, "Whole Part Font:");
        ComponentPanel row2 = createRow(fractSizeSpinner, "Fractional Part Font:");
        ComponentPanel row3 = createRow(relativeSizeSpinner, "Font difference:");

        adjustPanel.add(row);
        adjustPanel.add(row2);
        adjustPanel.add(row3);
        southPanel.add(adjustPanel);

        // Build the samples panel
        JPanel samplePanel = new JPanel();
        samplePanel.setLayout(new GridLayout(1, 3, 5, 5));
        samplePanel.add(decimalStyleRow);
        samplePanel.add(fractionalStyleRow);
        samplePanel.add(legacyStyleRow);

        // Build the main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(southPanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(samplePanel);

        JPanel centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        centerPanel.setLayout(new BorderLayout(5, 5));
        centerPanel.add(topPanel, BorderLayout.NORTH);
        centerPanel.add(mainPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
    }

    /**
     * Places the label at the left and the editor at the right, separated by glue, with 10-pixel
     * struts at both ends.
     */
    private ComponentPanel createRow(JComponent field, String labelText){
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(10));
        panel.add(new JLabel(labelText));
        panel.add(Box.createHorizontalGlue());
        panel.add(Box.createHorizontalStrut(10));
        panel.add(field);
        panel.add(Box.createHorizontalStrut(10));
        return panel;
    }

    @Override
    public void actionPerformed(String command){
        if (command.equals(wholePartSizeLabel)){

            int fractValue = fractSizeSpinner.getValue();
            int wholeValue = wholeSizeSpinner.getValue();

            if(fontSynced){
                applyMappedSize();
            }else if(manualMode == false){
                // When the old fraction exceeds the new whole size, the fraction editor is lowered
                // to the whole size, but never below 10.
                if(fractValue > wholeSizeSpinner.getValue()){
                    int newValue = Math.max(wholeValue, 10);
                    fractSizeSpinner.setValue(newValue);
                }

                // The difference uses the fraction read before that clamp and is floored at 0.
                // With whole 14 and fraction 10 it becomes 4, and the fraction editor's maximum
                // becomes 14.
                int newFontDiff = wholeSizeSpinner.getValue()
                        - fractValue;
                if (newFontDiff <= 0){
                    newFontDiff = 0;
                }
                // fractFont is derived from priceFont before priceFont itself is resized at the
                // end of this branch.
                fractFont = FontFactory.deriveFontBySize(
                        priceFont, fractValue);
                int newMax = Math.max(wholeValue, 10);
                fractSizeSpinner.setMaximum(newMax);
                relativeSizeSpinner.setValue(newFontDiff);
            }else{
                // Manual mode keeps the difference and derives the fraction: whole 16 with
                // difference 2 gives a fraction of 14.
                int wholeSize = wholeSizeSpinner.getValue();
                int fontDiff = relativeSizeSpinner.getValue();
                int fractSize = wholeSize - fontDiff;

                // If the derived fraction falls under 10, the difference editor is lowered by only
                // one step.
                if (fractSize < 10){
                    relativeSizeSpinner.setValue(fontDiff - 1);
                }
                fractSize = Math.abs(fractSize);
                fractFont = FontFactory.deriveFontBySize(priceFont, fractSize);
                int newMax = Math.max(wholeValue, 10);
                fractSizeSpinner.setMaximum(newMax);

                fractSizeSpinner.setValue(fractSize);
            }

            // Every whole-size path ends with the whole-part font sized to the whole editor's
            // current value.
            int newSize = wholeSizeSpinner.getValue();
            priceFont = FontFactory.deriveFontBySize(priceFont, newSize);
        }else if (command.equals(fractPartSizeLabel)){
            // When the fraction changes, the difference follows it, and the whole editor's minimum
            // rises to the fraction so the whole part cannot drop below it. For example, fraction
            // 11 with whole 14 sets the difference to 3.
            int newFract = fractSizeSpinner.getValue();
            int diff = wholeSizeSpinner.getValue() - newFract;
            relativeSizeSpinner.setValue(diff);

            int fractSize = newFract;
            fractFont = FontFactory.deriveFontBySize(fractFont, fractSize);
            wholeSizeSpinner.setMinimum(fractSize);
        }else if (command.equals(PricePanel.relativeSizeLabel)){
            // When the difference changes, the fraction becomes whole minus difference, but not
            // less than 10. With whole 14 and difference 6, the fraction clamps to 10 and the
            // difference maximum drops to 4. With whole 20 and difference 4, the fraction is 16
            // and the maximum returns to 36.
            int fontSize = wholeSizeSpinner.getValue();
            int diff = fontSize - relativeSizeSpinner.getValue();
            int fractSize = Math.max(diff, 10);

            if (fractSize == 10){
                relativeSizeSpinner.setMaximum(fontSize - fractSize);
            }else {
                relativeSizeSpinner.setMaximum(36);
            }

            priceFont = FontFactory.deriveFontBySize(priceFont, fontSize);
            fractFont = FontFactory.deriveFontBySize(priceFont, fractSize);
            fractSizeSpinner.setValue(fractSize);
        }

        // Every command, including unmatched ones, ends by pushing the current fonts into the
        // samples.
        refreshFonts();
    }

    /**
     * Takes the fraction from the lookup table and sets the difference to whole minus fraction,
     * floored at 0; for example, whole 24 gives fraction 21 and difference 3. The whole size must
     * be a table key from 9 to 36, or unboxing the null lookup result throws NullPointerException.
     */
    final void applyMappedSize(){
        int wholeSize = wholeSizeSpinner.getValue();

        int newFractSize = (Integer) fontSizeMap.get(wholeSize);
        int newFontDiff = wholeSize - newFractSize;
        if (newFontDiff <= 0){
            newFontDiff = 0;
        }
        fractFont = FontFactory.deriveFontBySize(priceFont, newFractSize);
        // The fraction maximum is raised or lowered to the whole size before the new fraction is
        // written.
        fractSizeSpinner.setMaximum(wholeSize);
        fractSizeSpinner.setValue(newFractSize);
        relativeSizeSpinner.setValue(newFontDiff);
    }

    /**
     * The decimal and legacy rows use priceFont alone, while the fractional row's label gets
     * priceFont as its primary font and fractFont as its secondary font.
     */
    final void refreshFonts(){
        decimalStyleRow.setFont(priceFont);
        legacyStyleRow.setFont(priceFont);
        this.fractionalStyleRow.getLabel().setPrimaryFont(priceFont);
        fractionalStyleRow.getLabel().setSecondaryFont(fractFont);
    }

    /**
     * Closing also tears the panel down through destroy.
     */
    @Override
    public void handleClose(){
        super.handleClose();
        this.destroy();
    }

}
