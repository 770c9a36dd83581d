/*
 * Base Swing panel for editing one indicator style. The constructor prepares the plain default
 * font and its metrics, stacks content vertically and adds the component returned by the
 * subclass's createEditor; createStyle later builds a fresh style from the edited values. Helper
 * methods build fixed-height rows sized from the font metrics.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.CheckListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;

public abstract class StylePanel extends ComponentPanel {
    private Font font;
    private FontMetrics fontMetrics;
    private CheckListenerForwarder hints;

    public StylePanel(IndicatorStyle indicatorStyle) {
        // Created before createEditor runs, so subclass editors can use getHints while they are
        // being built.
        this.hints = new CheckListenerForwarder(this);
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        this.fontMetrics = CachedFont.getMetrics(this.font);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // createEditor runs inside this constructor, before subclass field initializers. A
        // subclass field that is assigned in createEditor and also has an initializer would be
        // overwritten afterward.
        JComponent editor = this.createEditor(indicatorStyle);
        this.add(editor);
    }

    @Override
    public void release() {
        if (!this.canClose()) {
            super.release();
        }
    }

    public abstract JComponent createEditor(IndicatorStyle style);

    public abstract IndicatorStyle createStyle();

    // Walks up the parent chain until a dialog is found and packs it.
    public static void packDialog(Component component) {
        // A PopupContent on the way gets onAction before the walk continues to its parent. The
        // component must have a JDialog ancestor, or the walk reaches a null parent and getParent
        // fails.
        if (component instanceof JDialog) {
            ((JDialog)component).pack();
        } else if (component instanceof PopupContent) {
            ((PopupContent)component).onAction();
            packDialog(((PopupContent)component).getParent());
        } else {
            packDialog(component.getParent());
        }

    }

    protected void onOptionChanged(String option, boolean enabled) {
    }

    public ComponentPanel createLabeledRow(String labelText, JComponent component2) {
        // Base editor width is six 'W' widths plus 30 px; with a 9 px 'W' that is 84 px.
        int width = this.fontMetrics.charWidth('W') * 6 + 30;
        int height = Math.max(this.fontMetrics.getHeight() + 6, 20);
        if (component2 instanceof JComboBox) {
            JComboBox comboBox = (JComboBox)component2;

            for(int index = 0; index < comboBox.getItemCount(); ++index) {
                Object item = comboBox.getItemAt(index);
                if (item != null) {
                    // Combo boxes widen to fit their longest item, plus one extra 'W' and 20 px.
                    width = Math.max(width, this.fontMetrics.stringWidth(item.toString() + "W") + 20);
                }
            }
        }

        Dimension size = new Dimension(width, height);
        component2.setFont(this.font);
        // Equal minimum, preferred and maximum sizes keep BoxLayout from stretching or shrinking
        // the editor.
        component2.setMinimumSize(size);
        component2.setPreferredSize(size);
        component2.setMaximumSize(size);
        JLabel label = new JLabel(labelText);
        label.setFont(this.font);
        int rowHeight = Math.max(this.fontMetrics.getHeight() + 10, 20);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(label);
        row.add(Box.createHorizontalStrut(20));
        // The glue pushes the editor to the right edge, so editors line up across rows whatever
        // the label lengths.
        row.add(Box.createHorizontalGlue());
        row.add(component2);
        row.add(Box.createHorizontalStrut(5));
        row.setHeight2(rowHeight);
        return row;
    }

    public ComponentPanel createRow(JComponent component) {
        int rowHeight = Math.max(this.fontMetrics.getHeight() + 10, 20);
        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(component);
        row.add(Box.createHorizontalStrut(5));
        // Trailing glue keeps the component at the left edge instead of centering it.
        row.add(Box.createHorizontalGlue());
        row.setHeight2(rowHeight);
        return row;
    }

    public CheckListener getHints() {
        return this.hints;
    }
}
