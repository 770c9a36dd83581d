/*
 * A white, opaque ComponentButton whose border and background follow its button model: a gray
 * border when armed or under the mouse, a light gray one otherwise, and ARMED_BACKGROUND only
 * while armed. Focus painting and content-area filling are turned off.
 */
package CVS.G.f.b.b.menu;

import CVS.ComponentsV2.ComponentButton;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class ToolbarButton extends ComponentButton {

    public static final Color ARMED_BACKGROUND = new Color(0xE4F1FD);
    private static final Border ARMED_BORDER = BorderFactory.createLineBorder(Color.GRAY);
    private static final LineBorder IDLE_BORDER = new LineBorder(new Color(220, 220, 220));

    public ToolbarButton(final String title) {
        super(title);
        setOpaque(true);
        setBackground(Color.WHITE);
    }

    @Override
    public Border getBorder() {
        // model is null until the button model is installed, so the inherited border is used until
        // then.
        if (model == null) {
            return super.getBorder();
        }
        if (model.isArmed()) {
            return ARMED_BORDER;
        }
        if (model.isRollover()) {
            return ARMED_BORDER;
        }
        return IDLE_BORDER;
    }

    @Override
    public Color getBackground() {
        // As with the border, the inherited background is used while model is still null.
        if (model == null) {
            return super.getBackground();
        }
        if (model.isArmed()) {
            return ARMED_BACKGROUND;
        }
        return Color.WHITE;
    }

    @Override
    public boolean isFocusPainted() {
        return false;
    }

    @Override
    public boolean isContentAreaFilled() {
        return false;
    }
}
