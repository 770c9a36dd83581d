package CVS.statusbar;

import CVS.util.RunnableTask;

import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Lays a text item's panel out again after its alignment changed, keeping the label's text and
 * mouse listeners.
 */
class Element2 extends RunnableTask {
    final TextStatusItem item;

    Element2(TextStatusItem item) {
        Objects.requireNonNull(item);
        this.item = item;
    }

    @Override
    protected void execute() {
        JLabel old = item.label;
        item.panel.removeAll();
        item.panel.setLayout(new BoxLayout(item.panel, BoxLayout.X_AXIS));
        item.beginUpdate();
        item.setText(old.getText());
        for (MouseListener l : old.getMouseListeners()) {
            item.label.addMouseListener(l);
        }
        item.panel.revalidate();
        item.panel.repaint();
    }
}
