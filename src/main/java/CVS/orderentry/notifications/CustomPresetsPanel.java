/*
 * Builds a popup for editing a QuantityPresets model: one row per preset, each a check box
 * followed by that preset's quantity editor, with an Ok/Cancel bar underneath. Ticking or clearing
 * a row's check box enables or disables that row's editor through a PresetEnableListener that
 * shares the editor array. Ok applies the model, while Cancel, any other command and closing the
 * popup release it.
 */
package CVS.orderentry.notifications;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.orderentry.QuantityPresets;
import CVS.properties.Property;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

class CustomPresetsPanel extends PopupContent {
    /**
     * Plain default font and its metrics, set once at construction and used to style and size the
     * preset rows.
     */
    private Font font;
    private FontMetrics metrics;
    private OkCancelPane buttonBar;
    private QuantityPresets model;

    /**
     * The model must be assigned before buildLayout runs, because building the rows reads the
     * preset and check counts from it.
     */
    public CustomPresetsPanel(QuantityPresets model) {
        this.model = model;
        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        metrics = FallbackFont.getMetrics(font);
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The two labels are also the command strings that onCommand compares against.
        buttonBar = new OkCancelPane(0, 5, "Ok", "Cancel");
        buttonBar.addListener(getActionListener());
        add(buildPresetsPanel());
        add(Box.createVerticalStrut(10));
        add(buttonBar);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    @Override
    protected void onCommand(String command) {
        // Only the exact "Ok" command applies the model; every other command, including "Cancel",
        // releases it. The popup is hidden in either case.
        if (command.equals("Ok")) {
            model.apply();
        } else {
            model.release();
        }
        hidePopup();
    }

    @Override
    public void handleClose() {
        model.release();
    }

    private ComponentPanel buildPresetsPanel() {
        // Every preset editor gets the same fixed box, six wide characters plus padding across.
        // With a 'W' of 9 px and a font height of 16 px that is 74 by 22 px.
        int buttonWidth = (metrics.charWidth('W') * 6) + 20;
        int buttonHeight = metrics.getHeight() + 6;
        Dimension dimension = new Dimension(buttonWidth, buttonHeight);
        ComponentPanel componentPanel = new ComponentPanel();
        TitledBorder createTitledBorder = BorderFactory.createTitledBorder("Customized presets");
        createTitledBorder.setTitleFont(this.font);
        componentPanel.setBorder(createTitledBorder);
        componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.Y_AXIS));
        componentPanel.add(Box.createVerticalStrut(10));
        int size = this.model.getPresetCount();
        JComponent[] presetComponent = new JComponent[size];
        for (int i = 0; i < size; i++) {
            presetComponent[i] = this.model.presetQuantityOption(i).getOrCreateComponent();
        }
        int checkCount = this.model.getCheckCount();
        Property[] checkProp = new Property[checkCount];
        CVSCheckBox[] checkComponent = new CVSCheckBox[checkCount];
        ComponentPanel[] panel = new ComponentPanel[checkCount];
        boolean[] isPropertyChecked = new boolean[checkCount];
        int i2 = 0;
        // Row i pairs check option i with preset editor i, and the editor starts enabled only when
        // that option's value is true.
        while (i2 < size) {
            panel[i2] = new ComponentPanel();
            panel[i2].setLayout(new BoxLayout(panel[i2], BoxLayout.X_AXIS));
            checkProp[i2] = this.model.checkOption(i2);
            checkComponent[i2] = (CVSCheckBox) checkProp[i2].getOrCreateComponent();
            checkComponent[i2].setFixedWidth(20);
            // The property value is cast to Boolean and unboxed, so it must hold a non-null
            // Boolean.
            isPropertyChecked[i2] = ((Boolean) checkProp[i2].getValue()).booleanValue();
            checkComponent[i2].setSelected(isPropertyChecked[i2]);
            presetComponent[i2].setFont(this.font);
            presetComponent[i2].setMinimumSize(dimension);
            presetComponent[i2].setPreferredSize(dimension);
            presetComponent[i2].setMaximumSize(dimension);
            presetComponent[i2].setEnabled(isPropertyChecked[i2]);
            // The text is cleared so the check box shows only the box, held to a fixed 20 px
            // width.
            checkComponent[i2].setText("");
            // The listener gets the whole editor array plus this index, so toggling this box later
            // changes only editor i.
            checkComponent[i2].addItemListener(new PresetEnableListener(this, presetComponent, i2));
            panel[i2].add(checkComponent[i2]);
            panel[i2].add(Box.createHorizontalStrut(5));
            panel[i2].add(presetComponent[i2]);
            componentPanel.add(panel[i2]);
            i2++;
        }
        componentPanel.add(Box.createVerticalStrut(10));
        return componentPanel;
    }
}
