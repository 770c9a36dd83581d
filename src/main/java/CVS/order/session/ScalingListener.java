/*
 * Action listener that answers any click on either quantity scaling button by showing the editor's
 * restart warning.
 */
package CVS.order.session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ScalingListener implements ActionListener {
	final QuantityScalingEditor editor;

	ScalingListener(QuantityScalingEditor editor) {
		this.editor = Objects.requireNonNull(editor);
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.showRestartWarning();
    }
}
