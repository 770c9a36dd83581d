/*
 * Base class for the small square card buttons. The constructor removes focus, fill and border and
 * starts the color at white. Each setFont call recomputes a fixed, even, square size from the font
 * size. Subclasses override applyColor so that setButtonColor also rebuilds their icons, and they
 * read the color back through getColor when painting.
 */
package app.ui.cardbutton;

import CVS.ComponentsV2.ComponentButton;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

abstract class CardButton extends ComponentButton {

    private Color color;

    CardButton(String title) {

        super(title);

        setFocusable(false);
        setContentAreaFilled(false);
        setCursor(Cursor.getDefaultCursor());
        setBorder(null);
        setBorderPainted(false);

        color = Color.WHITE;

    }

    @Override
    public void dispose() {

        // After dispose, getColor returns null, which is why subclasses fall back to white when
        // they tint icons.
        color = null;

        super.dispose();

    }

    @Override
    public void setFont(Font f) {

        super.setFont(f);

        updateButtonSize();

    }

    private void updateButtonSize() {
    
        try {

            setFixedSize(computeButtonSize());

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "ACardButton.updateButtonSize() - ");

        }

    }

    private Dimension computeButtonSize() {
        
        // The side length comes from the font size through linearScale with bounds 10 and 26, and
        // is then rounded up to a whole number.
        double size = Math.ceil(SwingUtils2.linearScale(10, 26, getFont().getSize()));
        
        // force even size
        if (size % 2 != 0) size++;

        return new Dimension((int)size, (int)size);
        
    }

    public void setButtonColor(Color color) {
        
        // The color goes through applyColor rather than the field, so subclass overrides get their
        // chance to refresh their icons.
        applyColor(color);

    }

    Color getColor() {

        return this.color;

    }

    void applyColor(Color color) {
    
        this.color = color;

    }

}
