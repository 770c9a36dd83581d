/*
 * Fixed-size button that shows an icon shrunk to fit inside a two-pixel margin and switches
 * between idle, hover and pressed borders in its mouse callbacks. When fire-on-press is enabled,
 * each press starts a PressWatcher thread that fires the action repeatedly for as long as the
 * package-visible pressed flag stays set. onRelease clears that flag, which ends the watcher's
 * loop. Every resize method calls updateIcon, so the icon is rescaled from the unscaled buttonIcon
 * each time.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.tooltip.TitledToolTip;
import CVS.ComponentsV2.ComponentBevelBorder;
import CVS.ComponentsV2.ComponentButton;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToolTip;
import javax.swing.border.Border;

/**
 * Button that displays an icon.
 *
 */
public class IconButton extends ComponentButton {

    private ImageIcon buttonIcon;
    private Border idleBorder;
    private Border hoverBorder;
    private Border pressedBorder;
    private boolean hovered;
    /**
     * PressWatcher reads this flag on its own thread to decide when to stop firing.
     */
    boolean pressed;
    private boolean fireOnPress;
    private TitledToolTip toolTip;

    public IconButton(String command, ImageIcon icon) {
	this(command, null, icon);
    }

    /**
     * The icon is first set unscaled; customizeButton then fixes the size at 25 by 25, which
     * rescales it.
     */
    public IconButton(String command, String tip, ImageIcon icon) {
	super(command);
	buttonIcon = icon;
	setIcon(icon);
	hovered = false;
	pressed = false;
	fireOnPress = false;
	setToolTipText(tip);
	customizeButton();
    }

    @Override
    public void dispose() {
	buttonIcon = null;
	super.dispose();
    }


    protected void customizeButton() {

	setFixedSize(25, 25);

	// All three borders are derived from the background colour at construction time.
	Color color = getBackground();

	try {
	    Color r = color.brighter();
	    Color u = color.darker();

	    idleBorder = BorderFactory.createEmptyBorder();

	    ComponentBevelBorder hoverBorder2 = new ComponentBevelBorder(true);
	    hoverBorder2.setColors(u, r);
	    hoverBorder = hoverBorder2;

	    ComponentBevelBorder pressedBorder2 = new ComponentBevelBorder(true);
	    // The pressed border uses the same two colours as the hover border, passed in the opposite
	    // order.
	    pressedBorder2.setColors(r, u);
	    pressedBorder = pressedBorder2;

	    setBorder(idleBorder);

	    // Focusability is turned off later, on the event queue, through FocusDisabler.
	    SwingUtils.invokeLater(new FocusDisabler(this));

	} catch (Throwable t) {
	    // Any failure is reported rather than thrown, so the constructor still finishes.
	    ErrorReporter.report(t, getClass(), "CVSIconButton - customizeButton()");
	}
    }

    @Override
    protected void onEnter() {
	// While the button is held, the pressed border stays in place as the pointer crosses the edge.
	if (!pressed) {
	    setBorder(hoverBorder);
	}
	hovered = true;
    }

    @Override
    protected void onExit() {
	if (!pressed) {
	    setBorder(idleBorder);
	}
	hovered = false;
    }

    @Override
    protected void onPress() {
	setBorder(pressedBorder);
	pressed = true;

	// Each press starts a new watcher, which runs until onRelease clears pressed.
	if (fireOnPress) {
	    new PressWatcher(this, "ComponentsV2 - mouse button pressed").start();
	}
    }

    @Override
    protected void onRelease() {
	// On release the border depends on whether the pointer is still over the button.
	if (hovered) {
	    setBorder(hoverBorder);
	} else {
	    setBorder(idleBorder);
	}
	pressed = false;
    }

    public void setFireOnPress(boolean enabled) {
	fireOnPress = enabled;
    }

    public void setSize2(Dimension size) {
	// Setting the minimum, maximum and preferred sizes to the same value pins the size for
	// layouts, and the icon is then rescaled to match.
	setMinimumSize(size);
	setMaximumSize(size);
	setPreferredSize(size);
	updateIcon();
    }

    @Override
    public void setFixedHeight(int height) {
	super.setFixedHeight(height);
	updateIcon();
    }

    @Override
    public void setFixedWidth(int width) {
	super.setFixedWidth(width);
	updateIcon();
    }

    @Override
    public void setFixedSize(int width, int height) {
	super.setFixedSize(width, height);
	updateIcon();
    }

    @Override
    public void setFixedSize(Dimension size) {
	super.setFixedSize(size);
	updateIcon();
    }

    public void setButtonIcon(ImageIcon icon) {
	buttonIcon = icon;
	updateIcon();
    }

    public ImageIcon getButtonIcon() {
	return buttonIcon;
    }

    protected void updateIcon() {
	if (buttonIcon != null) {

	    Dimension size = getPreferredSize();

	    // The icon is kept 2 pixels in from each edge; a 25 by 25 button allows at most a 21 by 21
	    // icon.
	    setIcon(scaleIcon(buttonIcon, size.width - 4, size.height - 4));
	}
    }

    private ImageIcon scaleIcon(ImageIcon icon, int width, int height) {
	if (icon == null) {
	    return null;
	}

	// Each side is clipped on its own and never enlarged, so a 32 by 16 icon in a 21 by 21 space
	// becomes 21 by 16 and may lose its aspect ratio.
	int imageWidth = Math.min(icon.getIconWidth(), width);
	int imageHeight = Math.min(icon.getIconHeight(), height);

	// An icon that already fits is returned unchanged.
	if (imageWidth == icon.getIconWidth() && imageHeight == icon.getIconHeight()) {
	    return icon;
	}

	return new ImageIcon(icon.getImage().getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH));
    }

    public void moveBy(int width, int height) {
	// Only the size changes; the button's position is left as it is.
	setSize2(new Dimension(width, height));
    }

    @Override
    public JToolTip createToolTip() {
	// The tooltip is created once and reused on every later call.
	if (toolTip == null) {
	    toolTip = new TitledToolTip();
	    toolTip.setComponent(this);
	}
	return toolTip;
    }

    public void setIdleBorder(Border border) {
	idleBorder = border;
	setBorder(idleBorder);
	repaint();
    }


    public void setPressedBorder(Border border) {
	// Unlike setIdleBorder, this does not install the border; it is only used from the next press.
	pressedBorder = border;
	repaint();
    }


    public void setHoverBorder(Border border) {
	// The new hover border is only used from the next time the pointer enters or is released over
	// the button.
	hoverBorder = border;
	repaint();
    }
}
