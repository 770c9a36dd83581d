/*
 * Shows a pen icon tinted in the button color. The icon is rebuilt whenever the font, and with it
 * the button size, or the color changes.
 */
package app.ui.cardbutton;

import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public final class CardCustomNewsButton extends CardButton {

    public CardCustomNewsButton(String title) {

        super(title);

        setToolTipText("Further customize news");

    }

    @Override
    public void setFont(Font f) {

        super.setFont(f);

        // The icon is rebuilt after super.setFont has recomputed the button size, so its scale
        // follows the new preferred width.
        createIcon();

    }

    @Override
    void applyColor(Color color) {

        super.applyColor(color);

        createIcon();

    }

    private void createIcon() {
    
        try {

            // size of button will determine icon size, scaled proportionally
            ImageIcon icon = IconLoader.loadIconScaled("Drawing Pen Free Style Small", getPreferredSize().width);
            // The tint falls back to white when getColor returns null, as it does after dispose.
            setIcon(ImageTools.colorizeIcon(icon, getColor() != null ? getColor() : Color.WHITE));

        } catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "CardCustomNewsButton.createIcon() - ");

        }

    }

}
