package CVS.chart;

import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One row of the indicators dialog's lists: the indicator's name and its description, laid out
 * and coloured by the dialog.
 */
class IndicatorCellView extends JPanel {
    final IndicatorsDialog owner;
    private JLabel nameLabel;
    private JLabel descLabel;

    IndicatorCellView(IndicatorsDialog owner, AbstractIndicator indicator) {
        this.owner = Objects.requireNonNull(owner);
        this.nameLabel = new JLabel();
        this.descLabel = new JLabel();
        owner.formatRow(this, nameLabel, descLabel, indicator);
    }

    /**
     * Colours the row for the selection state it is rendered in.
     */
    void update(AbstractIndicator indicator, boolean selected) {
        owner.setRowSelected(this, nameLabel, descLabel, indicator, selected);
    }
}
