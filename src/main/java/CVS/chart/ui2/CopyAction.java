/*
 * Action listener that passes a copy keystroke from the matrix table to its view's host, which
 * copies the current selection.
 */
package CVS.chart.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class CopyAction implements ActionListener {

    final MatrixView view;

    CopyAction(MatrixView view) {

        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        view.host.copySelection();
    }

}
