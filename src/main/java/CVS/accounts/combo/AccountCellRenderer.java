/*
 * Renders each AccountItem in a list as one shared check box that is reconfigured on every call
 * and returned. The list uses it to paint each row in turn, so no component is kept per row. The
 * tick follows the item's selected flag and the label follows its toString. Enablement and the
 * selection colors follow whether the owning AccountsList is enabled.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.ThemeColors;
import CVS.LifecycleObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/** a list cell renderer showing each account entry as a check box. */
class AccountCellRenderer extends LifecycleObject implements ListCellRenderer {

    private Border emptyBorder;

    private JCheckBox checkBox;

    final AccountsList owner;

    AccountCellRenderer(AccountsList accountsList) {
        super();
        owner = accountsList;
        emptyBorder = new EmptyBorder(1, 1, 1, 1);
        checkBox = new JCheckBox();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
        checkBox = null;
        emptyBorder = null;
    }

    public Component renderCell(JList list, AccountItem accountItem, int index, boolean isSelected, boolean hasFocus) {
        checkBox.setSelected(accountItem.selected);
        checkBox.setText(accountItem.toString());
        checkBox.setEnabled(owner.isEnabled());
        Color bg = list.getBackground(), fg = list.getForeground();
        if (isSelected) {
            // A disabled owner still highlights selected rows, using the theme's selection
            // background and text color instead of the list's own.
            if (owner.isEnabled()) {
                bg = list.getSelectionBackground();
                fg = list.getSelectionForeground();
            } else {
                bg = ThemeColors.SELECTION_BG;
                fg = ThemeColors.TEXT_COLOR;
            }
        }
        checkBox.setBackground(bg);
        checkBox.setForeground(fg);
        checkBox.setFont(list.getFont());
        checkBox.setFocusPainted(false);
        checkBox.setBorderPainted(true);
        // Selected rows get the look-and-feel focus highlight border, and other rows get the
        // one-pixel empty border built in the constructor.
        checkBox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);
        return checkBox;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Every list value must be an AccountItem, because any other value fails this cast.
        return renderCell(list, (AccountItem)value, index, isSelected, cellHasFocus);
    }

}
