package CVS.chart;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * List cell of a study group name: a bold title row.
 */
class StringCellItem extends JPanel implements CellItem {
    final StudyAreaPanel owner;
    private final JLabel label = new JLabel();

    StringCellItem(StudyAreaPanel owner, Object value) {
        this.owner = owner;
        owner.initTitlePanel(this, label, (String) value);
    }

    @Override
    public void configure(Object obj, boolean active) {
        owner.renderTitle(this, label, (String) obj, active);
    }
}
