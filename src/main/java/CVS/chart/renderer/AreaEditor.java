/*
 * Builds a vertical Swing panel for editing the area chart's view settings: area color, line
 * width, the shared price property, and a breakpoint row that pairs an on/off switch with a number
 * field. The switch writes the "Enable Breakpoint" property, and a BreakpointListener registered
 * on that same property enables or disables the number field. The field therefore follows the
 * property no matter where the change comes from: switch to property to listener to field. dispose
 * detaches that listener again and disposes the switch.
 */
package CVS.chart.renderer;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.chart.ChartDisplayOptions;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class AreaEditor extends TransparentPanel {
    /**
     * Package-visible together with breakpointField because BreakpointListener reads both to reach
     * the settings and update the field.
     */
    final ChartDisplayOptions owner;
    private final BreakpointListener listener;
    final NumberEditor breakpointField;
    private final SwitchButton enableCheckBox;

    public AreaEditor(ChartDisplayOptions owner) {
        this.owner = owner;
        PropertyContainer atts = owner.getViewSettings("Area");

        // properties from attributes
        breakpointField = (NumberEditor) atts.getProperty("Breakpoint Value").getOrCreateComponent();

        // The switch and the number field both start from the stored property value, so the editor
        // opens in step with the settings.
        boolean enable = (Boolean) atts.getProperty("Enable Breakpoint").getValue();
        breakpointField.setEnabled(enable);

        // The id "break enabled" is what onCheckChanged tests for, so the two strings must stay
        // equal.
        enableCheckBox = new SwitchButton("break enabled", Messages.getMessage("Properties", "id_break_at"));
        enableCheckBox.setSelected(enable);
        enableCheckBox.addCheckListener(this::onCheckChanged);

        Font font = getFont();
        enableCheckBox.setFont(font);
        breakpointField.setFont(font);


        // The listener is created before the layout is built but registered only after buildLayout
        // returns; if building throws, the error is reported and the listener is never attached.
        listener = new BreakpointListener(this);

        try {

            buildLayout();

            atts.getProperty("Enable Breakpoint").addChangeListener(listener);
        } catch (Throwable ex) {
            // swallow Error
            ErrorReporter.report(ex, getClass(), "AreaDataViewEditor - AreaDataViewEditor() - ");
        }
    }


    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        // Looks the property up again through owner and removes the same listener instance the
        // constructor added, so the property no longer calls into this editor.
        this.owner.getViewSettings("Area").getProperty("Enable Breakpoint").removeChangeListener(listener);
        enableCheckBox.dispose();
        super.dispose();
    }

    private void buildLayout() {
        PropertyContainer globalSettings = this.owner.getSettings();
        PropertyContainer atts = this.owner.getViewSettings("Area");
        ComponentPanel colorPanel = DataViewUtils.createPropertyPanel(Messages
                .getMessage("Charts", "Color"), atts.getProperty("Area Color"));

        ComponentPanel widthPanel = DataViewUtils.createPropertyPanel(Messages
                .getMessage("Properties", "Width"), atts.getProperty("Line Width"));

        ComponentPanel pricePanel = DataViewUtils.createPropertyPanel(Messages
                .getMessage("Properties", "Price"), globalSettings.getProperty("DataView Price"));

        JPanel breakPanel = createBreakpointRow();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(colorPanel);
        add(Box.createVerticalStrut(3));
        add(widthPanel);
        add(Box.createVerticalStrut(3));
        add(pricePanel);
        add(Box.createVerticalStrut(3));
        add(breakPanel);
        add(Box.createVerticalGlue());

    }

    private JPanel createBreakpointRow() {
        final PropertyContainer atts = owner.getViewSettings("Area");
        Boolean enableValue = (Boolean) atts
                .getProperty("Enable Breakpoint").getValue();

        // An empty border lets the switch sit flush with the number field in the horizontal row.
        enableCheckBox.setBorder(BorderFactory.createEmptyBorder());

        // A null stored value leaves the field's enabled state as the constructor set it.
        if (enableValue != null) {
            breakpointField.setEnabled(enableValue);
        }

        FontMetrics fontMetrics = this.breakpointField.getFontMetrics(getFont());

        // Sizes the field to six "W" glyphs, clamped to at least 100 by 20 pixels. For example, an
        // 11-pixel "W" and a 15-pixel line height give 66 and 20, so the result is 100 by 20.
        final int calculatedWidth = fontMetrics.stringWidth("W") * 6;

        int width = Math.max(calculatedWidth, 100);
        int height = Math.max(fontMetrics.getHeight() + 5, 20);
        breakpointField.setSize2(new Dimension(width, height));

        JPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(enableCheckBox);
        panel.add(Box.createHorizontalStrut(10));
        // The glue absorbs the spare width, which pushes the number field to the right edge of the
        // row.
        panel.add(Box.createHorizontalGlue());
        panel.add(breakpointField);


        return panel;
    }

    /**
     * Only the breakpoint switch is handled; events carrying any other id are ignored.
     */
    private void onCheckChanged(String id, boolean selected) {
        if (id.equals("break enabled")) {
            PropertyContainer atts = owner.getViewSettings("Area");
            atts.getProperty("Enable Breakpoint").setValue(selected);
        }
    }

    @Override
    public Font getFont() {

        // Prefers the application's plain default font and falls back to the Swing font when the
        // factory returns null; the constructor applies this font to both controls.
        Font found = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        if (found == null) {
            return super.getFont();
        }
        return found;
    }
}
