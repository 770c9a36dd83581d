/*
 * Edits a ContinuationSettings2 through two grouped radio buttons (no continuation or adjusted), a
 * day-count editor and a same-month check box. The editor and check box are obtained from the
 * settings' own properties. The radios mirror the "Adjusted Continuation" flag: applyChoice writes
 * the flag from the radio state, and refreshSelection writes the radio state from the flag after
 * setValue or setContinuation update the settings through ContinuationUtils. Check-box clicks
 * reach the optional changeListener through SameMonthListener. addListeners and removeListeners
 * attach and detach keyboard handlers as a pair.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.contract.InstrumentType;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ContinuationPanel extends ComponentPanel {

    private ContinuationSettings2 settings;

    private RadioButton noContinuationBox;
    private RadioButton adjustedBox;

    private RadioGroup buttonGroup;

    private IntegerEditor nrDaysField;
    /**
     * Set in buildLayout; it is null if the settings lack that property, in which case buildLayout
     * fails at addActionListener.
     */
    CVSCheckBox sameMonthCheckBox;

    /**
     * Read by SameMonthListener; while it is null, check-box changes are not forwarded.
     */
    CheckStateListener changeListener;
    private ContinuationChoiceListener itemListener;
    private SameMonthListener checkListener;

    /** Nothing in this build sets it. */
    private String contractName;
    /** Nothing in this build sets it. */
    private String chartKey;
    /** Nothing in this build sets it. */
    private boolean contractRollSelected;
    /** Nothing in this build sets it. */
    private boolean dayRollSelected;

    public ContinuationPanel(ContinuationSettings2 continuation) {
        settings = continuation;
        // The first argument of each radio is its action command, the same "No Cont" and "Adjusted
        // Cont" strings that applyChoice tests and the key getters return.
        noContinuationBox = new RadioButton("No Cont",
            Messages.getMessage("Properties", "Continuation: No continuation"));
        adjustedBox = new RadioButton("Adjusted Cont",
            Messages.getMessage("Properties", "Continuation: Adjusted continuation"));

        noContinuationBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        adjustedBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        buttonGroup = new RadioGroup();
        buttonGroup.addRadio(noContinuationBox);
        buttonGroup.addRadio(adjustedBox);

        // set current selected by default
        noContinuationBox.setSelected(!continuation.getFlag("Adjusted Continuation"));
        adjustedBox.setSelected(continuation.getFlag("Adjusted Continuation"));

        itemListener = new ContinuationChoiceListener(this);
        noContinuationBox.addActionListener(itemListener);
        adjustedBox.addActionListener(itemListener);

        // This must exist before buildLayout, which attaches it to the check box.
        checkListener = new SameMonthListener(this);

        buildLayout();
    }

    @Override
    public void releasePanel() {

        if (canClose())
            return;

        // remove all handlers
        noContinuationBox.removeActionListener(itemListener);
        adjustedBox.removeActionListener(itemListener);

        itemListener = null;

        sameMonthCheckBox.removeActionListener(checkListener);
        checkListener = null;

        buttonGroup.removeRadio(noContinuationBox);
        buttonGroup.removeRadio(adjustedBox);

        noContinuationBox.dispose();
        adjustedBox.dispose();

        nrDaysField.releasePanel();

        // Nulled last, after every component that uses it has been released; afterwards
        // getSettings returns null.
        settings = null;

        super.releasePanel();
    }

    public ContinuationSettings2 getSettings() {
        return settings;
    }

    /**
     * Stacks three rows with 5-pixel gaps and trailing glue: the no-continuation radio; the
     * adjusted radio with the day editor and its label; and an indented same-month check box.
     * Every row and control is the font height plus 6 tall, so a 15-pixel font height gives 21.
     * The two components are cast to IntegerEditor and CVSCheckBox, so the properties must yield
     * those types.
     */
    private void buildLayout() {
        PropertyContainer group = settings.getSettings();
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        int height = metrics.getHeight() + 6; // 3 up, 3 down

        // noContinuation box + free space
        ComponentPanel upperPanel = new ComponentPanel();
        upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
        upperPanel.add(noContinuationBox);
        upperPanel.add(Box.createHorizontalGlue());
        upperPanel.setHeight2(height);

        // adjusted with number of days field + free space
        ComponentPanel centerPanel = new ComponentPanel();
        JLabel label = new JLabel(Messages.getMessage("Properties", "Adjusted: Nr days"));
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        centerPanel.add(adjustedBox);
        centerPanel.add(Box.createHorizontalGlue());   // glue
        // The property name must match the one built in ContinuationSettings2; otherwise
        // createComponent returns null and setFont throws.
        nrDaysField = (IntegerEditor) createComponent(group.getProperty("Adjusted: Nr days"));
        nrDaysField.setFont(font);
        nrDaysField.setHeight2(height);
        centerPanel.add(nrDaysField);
        centerPanel.add(Box.createHorizontalStrut(5));
        centerPanel.add(label);   // number of days
        centerPanel.add(Box.createHorizontalStrut(35));
        centerPanel.setHeight2(height);

        // footer box + free space
        ComponentPanel footerPanel = new ComponentPanel();
        footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.X_AXIS));
        footerPanel.add(Box.createHorizontalStrut(15));
        
        sameMonthCheckBox = (CVSCheckBox) createComponent(group.getProperty("Adjusted: By same month"));
        sameMonthCheckBox.addActionListener(checkListener);

        // fit width of checkbox
        String text = sameMonthCheckBox.getText();
        // This replaces the width fitWidth set: text width plus 40 instead of plus 30, so an
        // 80-pixel label gets a 120-pixel box.
        int width = metrics.stringWidth(text);
        width += 40;
        sameMonthCheckBox.setFixedSize(width, height);

        footerPanel.add(sameMonthCheckBox);
        footerPanel.add(Box.createHorizontalGlue());  //fill
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(upperPanel);
        add(Box.createVerticalStrut(5));
        add(centerPanel);
        add(Box.createVerticalStrut(5)); 
        add(footerPanel);
        // glue to the end    
        add(Box.createVerticalGlue());   // glue

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Returns null for a missing property; otherwise it returns the property's own component,
     * narrowed to its text width when it is a check box.
     */
    private JComponent createComponent(Property property) {
        if (property == null) {
            return null;
        }

        JComponent component = property.getOrCreateComponent();
        fitWidth(component); // compact form
        return component;
    }

    /**
     * Pins the preferred, minimum and maximum size to the text width plus 30 while keeping the
     * preferred height, so BoxLayout cannot stretch the box. Components other than check boxes are
     * left alone.
     */
    private void fitWidth(JComponent component) {
        if (component == null) {
            return;
        }
        if (component instanceof CVSCheckBox) {
            CVSCheckBox box = (CVSCheckBox) component;

            FontMetrics metrics = FallbackFont.getMetrics(box.getFont());
            int width = metrics.stringWidth(box.getText());
            width += 30; //text plus space
            Dimension dim = new Dimension(width, box.getPreferredSize().height);
            box.setPreferredSize(dim);
            box.setMinimumSize(dim);
            box.setMaximumSize(dim);
        }
    }

    /**
     * Maps a radio action command to the adjusted flag. "No Cont" stores the inverse of that
     * radio's state and "Adjusted Cont" stores its own state, so with the adjusted radio chosen
     * either command sets the flag true. Any other command changes nothing.
     */
    void applyChoice(String actionCommand) {

        if (actionCommand.equals("No Cont")) {
            settings.setFlag("Adjusted Continuation", !noContinuationBox.isSelected());
        } else if (actionCommand.equals("Adjusted Cont")) {
            settings.setFlag("Adjusted Continuation", adjustedBox.isSelected());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // This disables or enables every property in the settings, including ones with no control
        // on this panel.
        Enumeration e = settings.getSettings().propertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            Property property = settings.getSettings().getProperty(name);
            property.setDisabled(!enabled);
        }
        noContinuationBox.setEnabled(enabled);
        adjustedBox.setEnabled(enabled);        

        // On enabling, the flag is rewritten from the radio state so the two agree.
        if (enabled) {
            applyChoice("No Cont");
        }
    }

    public void addListeners(StartStopListener handler) {
        noContinuationBox.addKeyHandler(handler);
        adjustedBox.addKeyHandler(handler);
        nrDaysField.addEnterEscapeListener(handler);
        sameMonthCheckBox.addKeyActionListener(handler);
    }

    public void removeListeners(StartStopListener handler) {
        noContinuationBox.removeKeyHandler(handler);
        adjustedBox.removeKeyHandler(handler);
        nrDaysField.removeEnterEscapeListener(handler);
        sameMonthCheckBox.removeKeyActionListener(handler);
    }

    /**
     * A period that ContinuationUtils rejects leaves the settings and radios unchanged; otherwise
     * the period defaults for the instrument type are applied and the radios are resynced.
     */
    public void setValue(String period, InstrumentType type) {

        // check if period is supported
        if (ContinuationUtils.isPeriodAllowedFor(settings, period) == false) {
            return;
        }

        ContinuationUtils.applyPeriodDefaults(settings, period, type);

        refreshSelection();
    }

    /**
     * Copies a ContinuationSettings into the panel's settings, then resyncs the radios to the
     * stored flag.
     */
    public void setContinuation(ContinuationSettings continuation) {
        ContinuationUtils.storeContinuationSettings(settings, continuation);
        refreshSelection();
    }

    private void refreshSelection() {
        // sync the radio buttons with the adjusted continuation flag
        noContinuationBox.setSelected(!settings.getFlag("Adjusted Continuation"));
        adjustedBox.setSelected(settings.getFlag("Adjusted Continuation"));
    }

    /**
     * Action command of the no-continuation radio, as tested by applyChoice.
     */
    public String getNoContinuationKey() {
        return "No Cont";
    }

    public String getAdjustedKey() {
        return "Adjusted Cont";
    }

    public void setChangeListener(CheckStateListener listener) {
        changeListener = listener;
    }

    public String getContractName() {
        return contractName;
    }

    public String getChartKey() {
        return chartKey;
    }

    public boolean isContractRollSelected() {
        return contractRollSelected;
    }

    public boolean isDayRollSelected() {
        return dayRollSelected;
    }

    /**
     * Reads the live radio state, not the stored flag; the two match after refreshSelection or
     * applyChoice.
     */
    public boolean isAdjustedSelected() {
        return adjustedBox.isSelected();
    }

    public boolean isSameMonthSelected() {
        return sameMonthCheckBox.isSelected();
    }
}
