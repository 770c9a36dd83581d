/*
 * Transparent panel holding one right-aligned "New Column" NewCardButton and passing font and
 * colours on to it. When that button is pressed it finds this panel as its ancestor and calls
 * onColumnSelected.
 */
package CVS.q.s.b.card;

import CVS.ComponentsV2.TransparentPanel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

public class NewColumnPanel extends TransparentPanel {

    private NewCardButton button;

    public NewColumnPanel() {
        createButton();
    }

    @Override
    public void releasePanel() {
        if(canClose()) return;
        button.dispose();
        super.releasePanel();
    }

    private void createButton() {
        button = new NewCardButton("New Column");
        setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        add(button);
    }

    public NewCardButton getButton() {
        return button;
    }

    /**
     * The button is null until createButton runs in the constructor, so a call before that only
     * sets the panel's own font.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if(button != null) button.setFont(font);
    }

    public void setColors(Color background, Color foreground) {
        button.setColors(background,foreground);
    }
}
