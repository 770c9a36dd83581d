package CVS.chart;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * List cell of one study, indented under its group name.
 */
class IndicatorCellItem extends JPanel implements CellItem {
    final StudyAreaPanel owner;
    private final JLabel label = new JLabel();

    IndicatorCellItem(StudyAreaPanel owner, Object value) {
        this.owner = owner;
        owner.initStudyPanel(this, label, (AbstractIndicator) value);
    }

    @Override
    public void configure(Object obj, boolean active) {
        owner.renderStudy(this, label, (AbstractIndicator) obj, active);
    }
}
