/*
 * Table cell renderer that shows a Money value in a centred ProfitLossPanel on alternating theme
 * row colours, with pale blue for selected rows and a light-gray left rule. The same panel
 * instance is reused for every cell, so each call overwrites its value; applyTheme supplies the
 * row and text colours and themes the inner panel.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Money;
import CVS.look.settings.LookSettings;
import CVS.options.view.ProfitLossPanel;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ValuePanelRenderer extends ComponentPanel implements TableCellRenderer {

    private final ProfitLossPanel valueCell;
    /**
     * White until applyTheme replaces them.
     */
    private Color evenColor = Color.WHITE, oddColor = Color.WHITE;
    private Color foregroundColor;

    public ValuePanelRenderer() {
        super();
        this.valueCell = new ProfitLossPanel(1);
        this.setLayout(new GridBagLayout());
        GridBagConstraints onz = new GridBagConstraints();
        // A single cell with vertical weight and no fill, so the value panel stays at its
        // preferred size, centred.
        onz.weighty = 1;
        this.add(valueCell, onz);
        final Border presentedBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, LookSettings.LIGHT_GRAY);
        this.setBorder(presentedBorder);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Color rowColor = (row % 2 == 0) ? evenColor : oddColor;
        Color fg = this.foregroundColor;
        if (isSelected) {
            rowColor = LookSettings.PALE_BLUE;
        }
        // The contrasting text colour is only applied in the non-Money branch below.
        if (rowColor.equals(fg)) {
            fg = ColorUtil.contrastingColor(fg);
        }
        this.setBackground(rowColor);
        JLabel target = valueCell.getAmountLabel();
        // Non-Money values show the panel's empty value ("$0", as the cost column shows them) in
        // this foreground. For Money, the foreground is left to the panel.
        if (!(value instanceof Money)) {
            this.valueCell.setValue(null);
            target.setForeground(fg);
            return this;
        }
        Money money = (Money) value;
        this.valueCell.setValue(money);
        return this;
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(newFont);
        // The null check covers calls made before valueCell is assigned, such as during superclass
        // construction.
        if (this.valueCell == null) {
            return;
        }
        valueCell.setFont(newFont);
    }

    public void applyTheme(LookSettings input) {
        this.evenColor = input.getColor("table even bg");
        this.oddColor = input.getColor("table odd bg");
        this.foregroundColor = input.getColor("foreground");
        // The inner panel is themed from the same settings so its colours match the row.
        this.valueCell.applyTheme(input);
    }
}
