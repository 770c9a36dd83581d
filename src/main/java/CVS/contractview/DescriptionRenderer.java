/*
 * Cell renderer for the description column that keeps the striped look but always applies the
 * theme's table-columns font.
 */
package CVS.contractview;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

class DescriptionRenderer extends StripedCellRenderer {
    /**
     * Held for reference only; rendering does not read it.
     */
    final LadderTablePanel owner;

    public DescriptionRenderer(LadderTablePanel owner, LookSettings theme) {
        super(theme);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The font is set after the superclass has configured the component, so it overrides any
        // font chosen there.
        component.setFont(getTheme().getFont(ThemeFont.TABLE_COLUMNS));
        return component;
    }
}
