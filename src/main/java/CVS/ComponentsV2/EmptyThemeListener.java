/*
 * A FontStylable whose two applyStyle methods ignore their argument and change nothing.
 */
package CVS.ComponentsV2;

import java.awt.Font;

public class EmptyThemeListener implements FontStylable {
    public EmptyThemeListener() {
    }

    @Override
    public void applyStyle(TextComboBox comboBox) {
    }

    @Override
    public void applyStyle(Font font) {
    }
}
