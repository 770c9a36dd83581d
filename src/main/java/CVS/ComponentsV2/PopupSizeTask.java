package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.accessibility.Accessible;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Sizes and places the combo's list once the UI has shown it.
 */
class PopupSizeTask extends RunnableTask {
    final SearchableComboBox combo;
    final Accessible popup;

    PopupSizeTask(final SearchableComboBox combo, final Accessible popup) {
        super();
        this.combo = Objects.requireNonNull(combo);
        this.popup = popup;
    }

    @Override
    protected void execute() {
        this.combo.adjustPopupSize((BasicComboPopup) this.popup);
    }
}
