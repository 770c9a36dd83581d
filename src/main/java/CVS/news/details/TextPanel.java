/*
 * Shows plain text read-only in a word-wrapping text area inside a scroll pane; dispose returns
 * early when canClose() reports true.
 */
package CVS.news.details;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TextPanel extends ComponentPanel {
    public TextPanel(String text) {
        JTextArea area = new JTextArea();
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setText(text);
        area.setEditable(false);
        JScrollPane pane = new JScrollPane(area);
        setLayout(new BorderLayout());
        add(pane, "Center");
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        super.dispose();
    }
}
