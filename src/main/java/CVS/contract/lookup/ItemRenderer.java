package CVS.contract.lookup;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws each row of a SelectableList as a check box in multi-select mode and as a radio button in
 * single-select mode, checked when the list holds the row's item as selected; the row with the
 * focus is outlined.
 */
class ItemRenderer implements ListCellRenderer {
    final SelectableList owner;
    private boolean multiSelect;
    private OutlineLabel checkRow;
    private OutlinePanel radioRow;

    ItemRenderer(SelectableList owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Single-select mode: rows draw as radio buttons.
     */
    public void prepare() {
        this.multiSelect = false;
        this.owner.repaint();
    }

    /**
     * Multi-select mode: rows draw as check boxes.
     */
    public void reset() {
        this.multiSelect = true;
        this.owner.repaint();
    }

    public boolean isMultiSelect() {
        return this.multiSelect;
    }

    public void release() {
        if (this.checkRow != null) {
            this.checkRow.dispose();
            this.checkRow = null;
        }
        if (this.radioRow != null) {
            this.radioRow.dispose();
            this.radioRow = null;
        }
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        String text = (value == null) ? "" : value.toString();
        boolean checked = (value != null) && this.owner.isSelected(value);
        JComponent row;
        if (this.multiSelect) {
            if (this.checkRow == null) {
                this.checkRow = new OutlineLabel(this);
            }
            this.checkRow.setText(text);
            this.checkRow.setSelected(checked);
            if (cellHasFocus) {
                this.checkRow.showOutline();
            } else {
                this.checkRow.rolloverOff();
            }
            row = this.checkRow;
        } else {
            if (this.radioRow == null) {
                this.radioRow = new OutlinePanel(this);
            }
            this.radioRow.setText(text);
            this.radioRow.setSelected(checked);
            if (cellHasFocus) {
                this.radioRow.showOutline();
            } else {
                this.radioRow.hideOutline();
            }
            row = this.radioRow;
        }
        row.setFont(list.getFont());
        row.setOpaque(true);
        row.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        row.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return row;
    }
}
