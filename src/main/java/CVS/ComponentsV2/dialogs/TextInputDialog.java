/*
 * Base for popups that read one line of text and end with OK or Cancel. Subclasses fill the public
 * input field and may call createButtons to get an OK/Cancel pane wired to this popup's action
 * listener; commands then reach onCommand, which records OK and requests closing. Callers read
 * wasConfirmed and getInput after the popup closes.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.SwingUtils2;

import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JTextField;

public abstract class TextInputDialog extends PopupContent {
    private boolean okPressed;
    protected OkCancelPane buttons;
    /**
     * Must be set by the subclass before getInput is called, since getInput reads its text
     * directly.
     */
    public JTextField input;

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // A subclass may never create the button pane, so destroy only detaches and destroys it
        // when present.
        if (buttons != null) {
            buttons.removeListener(getActionListener());
            buttons.destroy();
        }
        super.destroy();
    }

    public boolean wasConfirmed() {
        return this.okPressed;
    }

    public String getInput() {
        return this.input.getText();
    }

    @Override
    protected void onCommand(String value) {
        // Cancel closes without changing okPressed, so wasConfirmed stays false unless OK was
        // pressed.
        if (value.equals("Ok")) {
            this.okPressed = true;
            this.requestClose();
        } else if (value.equals("Cancel")) {
            this.requestClose();
        } else {
            super.onCommand(value);
        }
    }

    protected OkCancelPane createButtons() {
        OkCancelPane panel = new OkCancelPane(BoxLayout.X_AXIS, 5);
        panel.addListener(this.getActionListener());
        panel.setFont(this.getFont());
        // Both buttons get the same size, scaled from the font size between 120–300 wide and 25–55
        // tall.
        int width = (int)SwingUtils2.linearScale(120.0, 300.0, this.getFont().getSize());
        int height = (int)SwingUtils2.linearScale(25.0, 55.0, this.getFont().getSize());
        panel.setControlSize("Ok", width, height);
        panel.setControlSize("Cancel", width, height);
        return panel;
    }

    @Override
    public Font getFont() {
        // Returns the default plain font whenever FontFactory supplies one, so any font set on
        // this component is ignored here and in createButtons; the component's own font is used
        // only when the default is null.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font == null) {
            return super.getFont();
        }
        return font;
    }
}
