/*
 * Builds a three-row delay editor: a check box that switches the delay on, a fixed-delay row, and
 * a random-range row, with the two mode radios sharing one group. A single DelayListener is
 * attached to the radios, the check box and both range editors, and it calls back into
 * updateEnabledState and syncRandomDelays. The constructor also runs both once, so the starting
 * state matches the default fixed mode. The public setters and getters read and write the widgets
 * directly, and the panel keeps no delay values of its own.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.order.algo.DelayMode;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class DelayPanel extends ComponentPanel {

    private CVSCheckBox       delayBox;
    private RadioButton       fixedRadio;
    private RadioButton       randomRadio;
    private IntegerEditor     fixedDelayField;
    private IntegerEditor     minRandomField;
    private IntegerEditor     maxRandomField;
    private AutoSizeLabel     fixedSecondsLabel;
    private AutoSizeLabel     randomSecondsLabel;
    private AutoSizeLabel     andLabel;
    /**
     * Created in createComponents, so it is non-null by the time the constructor registers it;
     * DelayListener itself rejects a null panel.
     */
    private DelayListener     listener;

    public DelayPanel() {
        createComponents();
        layoutComponents();

        // Registration must follow createComponents, which creates the listener and every widget;
        // the fixed delay editor is not registered, so editing it changes no other control.
        fixedRadio.addActionListener(listener);
        randomRadio.addActionListener(listener);
        delayBox.addCheckListener(listener);
        minRandomField.addListener(listener);
        maxRandomField.addListener(listener);

        // fixed delay is the default mode
        fixedRadio.setSelected(true);
        // Both refreshes run here explicitly, so the starting state does not depend on events
        // firing; until the check box is selected, updateEnabledState leaves the radios, editors
        // and labels disabled.
        updateEnabledState();
        syncRandomDelays();
    }

    private void createComponents() {
        listener            =  new DelayListener(this);

        fixedRadio          =  new RadioButton("", Messages.getMessage("OrderEntry", "id_fixed"));
        randomRadio         =  new RadioButton("", Messages.getMessage("OrderEntry", "id_random_between"));
        delayBox            =  new CVSCheckBox("", Messages.getMessage("OrderEntry", "id_delay"));

        // Only the two random editors carry the ids DelayListener checks; all three start with a 0
        // to Integer.MAX_VALUE range until syncRandomDelays narrows the random pair.
        fixedDelayField     =  new IntegerEditor("", 0, 0, Integer.MAX_VALUE);
        minRandomField      =  new IntegerEditor("min random delay", 0, 0, Integer.MAX_VALUE);
        maxRandomField      =  new IntegerEditor("max random delay", 10, 0, Integer.MAX_VALUE);

        fixedSecondsLabel   =  new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_seconds"));
        randomSecondsLabel  =  new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_seconds"));
        andLabel            =  new AutoSizeLabel(Messages.getMessage("OrderEntry", "id_and"));
    }

    private void layoutComponents() {

        // use a standard specification for common fonts in text fields
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fm = FallbackFont.getMetrics(font);
        // Width is seven W characters with a floor of 123 pixels: a 10-pixel W gives 70, so 123 is
        // used, while a 20-pixel W gives 140.
        int width = Math.max(fm.stringWidth("W") * 7, 123);
        // Height is the font height plus 3 pixels, with a floor of 20: a 15-pixel font gives 18,
        // which is raised to 20.
        int height = Math.max(fm.getHeight() + 3, 20);
        Dimension d = new Dimension(width, height);

        fixedDelayField.setFont(font);
        fixedDelayField.setSize2(d);
        minRandomField.setFont(font);
        minRandomField.setSize2(d);
        maxRandomField.setFont(font);
        maxRandomField.setSize2(d);

        // put the order radios in the same group
        RadioGroup radioGroup = new RadioGroup();
        radioGroup.addRadio(fixedRadio);
        radioGroup.addRadio(randomRadio);

        ComponentPanel delayPanel = new ComponentPanel();
        delayPanel.setLayout(new BoxLayout(delayPanel, BoxLayout.X_AXIS));
        delayPanel.add(delayBox);
        delayPanel.add(Box.createHorizontalGlue());

        // first, pack the fixed delay components into a row
        ComponentPanel fixedDelayPanel = new ComponentPanel();
        fixedDelayPanel.setLayout(new BoxLayout(fixedDelayPanel, BoxLayout.X_AXIS));
        fixedDelayPanel.add(fixedRadio);
        fixedDelayPanel.add(Box.createHorizontalGlue());
        fixedDelayPanel.add(fixedDelayField);
        fixedDelayPanel.add(fixedSecondsLabel);
        fixedDelayPanel.add(Box.createHorizontalStrut(5));

        // next, pack the random delay components into a row
        ComponentPanel randomDelayPanel = new ComponentPanel();
        randomDelayPanel.setLayout(new BoxLayout(randomDelayPanel, BoxLayout.X_AXIS));
        randomDelayPanel.add(randomRadio);
        randomDelayPanel.add(Box.createHorizontalGlue());
        randomDelayPanel.add(minRandomField);
        randomDelayPanel.add(Box.createHorizontalStrut(5));
        randomDelayPanel.add(andLabel);
        randomDelayPanel.add(Box.createHorizontalStrut(5));
        randomDelayPanel.add(maxRandomField);
        randomDelayPanel.add(randomSecondsLabel);
        randomDelayPanel.add(Box.createHorizontalStrut(5));


        // finally, lay out the rows vertically
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(delayPanel);
        this.add(Box.createVerticalStrut(5));
        this.add(fixedDelayPanel);
        this.add(Box.createVerticalStrut(5));
        this.add(randomDelayPanel);
    }


    // enable the components that depend on the delay being active and on
    // the selected delay mode.
    //
    final void updateEnabledState() {
        boolean enabled = delayBox.isSelected();

        fixedRadio.setEnabled(enabled);
        randomRadio.setEnabled(enabled);
        // Editors and labels need both the box and their own radio selected: with the box on and
        // random selected, min, max, the and label and the random seconds label are enabled, while
        // the fixed editor and its label stay disabled.
        fixedDelayField.setEnabled(enabled && fixedRadio.isSelected());
        minRandomField.setEnabled(enabled && randomRadio.isSelected());
        maxRandomField.setEnabled(enabled && randomRadio.isSelected());
        fixedSecondsLabel.setEnabled(enabled && fixedRadio.isSelected());
        randomSecondsLabel.setEnabled(enabled && randomRadio.isSelected());
        andLabel.setEnabled(enabled && randomRadio.isSelected());
    }

    // make sure that the range for min and max delay fields is consistent.
    //
    final void syncRandomDelays() {
        // Each editor's limit comes from the other's current value: with min 3 and max 10, the min
        // editor may not go above 10 and the max editor may not go below 3, which keeps min at or
        // below max.
        minRandomField.setMaximum(maxRandomField.getValue());
        maxRandomField.setMinimum(minRandomField.getValue());
    }

    public void setDelayEnabled(boolean enabled) {
        delayBox.setSelected(enabled);
        updateEnabledState();
    }

    public boolean isDelayEnabled() {
        return delayBox.isSelected();
    }

    /**
     * A null mode, or one that is neither FIXED nor RANDOM, leaves the current selection as it is,
     * though enabled state is still refreshed.
     */
    public void setOrderType(DelayMode orderType) {
        if (orderType == DelayMode.FIXED)
            fixedRadio.setSelected(true);
        if (orderType == DelayMode.RANDOM)
            randomRadio.setSelected(true);
        updateEnabledState();
    }

    public DelayMode getOrderType() {
        // Any state other than the fixed radio being selected reports RANDOM.
        return (fixedRadio.isSelected()) ? DelayMode.FIXED : DelayMode.RANDOM;
    }

    /**
     * Values pass straight to the editors, and these setters do not call syncRandomDelays
     * themselves.
     */
    public void setMinRandomDelay(int value) {
        minRandomField.setValue(value);
    }

    public void setMaxRandomDelay(int value) {
        maxRandomField.setValue(value);
    }

    public void setFixedDelay(int value) {
        fixedDelayField.setValue(value);
    }

    public int getMinRandomDelay() {
        return minRandomField.getValue();
    }

    public int getMaxRandomDelay() {
        return maxRandomField.getValue();
    }

    public int getFixedDelay() {
        return fixedDelayField.getValue();
    }
}
