package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The configuration button for the quick contract selection panel.
 * 
 * This button toggle the panel configuration mode when pushed.
 */
class ConfigButton extends ComponentPanel {

    /**
     * The listener toggled by this button.
     */
    private Activatable listener;

    /**
     * The button visual feedback listener.
     */
    private HoverListener hoverHandler;

    /**
     * The active toggle state of this button.
     */
    private boolean toggled;

    /**
     * The config button icon.
     */
    private final JLabel iconLabel;

    /**
     * Constructs a new configuration button.
     */
    public ConfigButton(Activatable listener) {
        // keep the pointer.
        this.listener = listener;

        // load the config button icon.
        ImageIcon icon = ImageTools.colorizeIcon(IconLoader.loadIcon("Preferences"), Color.WHITE);
        // The icon starts tinted white; setIconColor replaces it.
        this.iconLabel = new JLabel(icon);

        // initialize the panel visuals.
        initLayout();

        // create the hover listener.
        this.hoverHandler = new HoverListener(this);

        // add listener to this button.
        addMouseListener(hoverHandler);
        // One handler serves both mouse and motion events; destroy removes both.
        addMouseMotionListener(hoverHandler);
    }

    /**
     * Releases the panel resources.
     */
    @Override
    public void destroy() {
        if (canClose()) return;

        // remove mouse listeners.
        removeMouseListener(this.hoverHandler);
        // With the listener null, toggle afterwards changes only the visuals.
        removeMouseMotionListener(this.hoverHandler);

        // release the pointer.
        this.listener = null;

        // release parent resources.
        super.destroy();
    }

    /**
     * Initializes the button components.
     */
    private void initLayout() {
        // set the component layout.
        setOpaque(false);

        // set the component default size.
        moveBy(20, 20);

        // create the layout.
        setLayout(new BorderLayout());

        // insert the icon label.
        add(this.iconLabel);
    }

    /**
     * Toggles the button visuals when pushed. The button holds a
     * reference to the {@link Activatable} for toggling the connected
     * display on and off.
     */
    final void toggle() {
        // The toggled state and border flip before the listener is called, so the button shows the
        // new state even if the listener throws.
        try {
            // toggle the button state.
            this.toggled = ! this.toggled;

            // toggle the border visibility.
            if (this.toggled) {
                // paint the button border.
                setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
            }
            else { // no border visuals.
                // set no border visuals.
                setBorder(BorderFactory.createEmptyBorder());
            }

            // forward the event to the activatable listener.
            if (this.listener != null) {
                // Every toggle on calls activate and every toggle off calls deactivate, so the two
                // calls alternate.
                if (this.toggled) {
                    this.listener.activate();
                }
                else {
                    this.listener.deactivate();
                }
            }
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCB - togle the config button");
        }
    }

    /**
     * Paints the toggle and hover highlights of the button.
     */
    @Override
    public void paintComponent(Graphics g) {
        // Draw the button background.
        super.paintComponent(g);

        try {
            // verify if button toggled.
            if (this.toggled) {
                // Get the 2D graphic support.
                Graphics2D g2 = (Graphics2D) g;

                // Get the current composite.
                Composite composite = g2.getComposite();

                // Set the alpha composite.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 25/100f));

                // Paint the button gloss.
                g.setColor(Color.WHITE);
                // A 25% white overlay marks the toggled state. The hover overlay below can paint
                // on top of it, and the composite is restored so later painting is not
                // translucent.
                g.fillRect(0, 0, getWidth(), getHeight());

                // restore the current composite.
                g2.setComposite(composite);
            }

            // Paint the button hover.
            if (this.hoverHandler.isHovered()) {
                // Get the 2D graphic support.
                Graphics2D g2 = (Graphics2D) g;

                // Get the current composite.
                Composite composite = g2.getComposite();

                // Set the alpha composite.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 45/100f));

                // Paint the button gloss.
                g.setColor(Color.WHITE);
                // Hover uses a stronger 45% white overlay.
                g.fillRect(0, 0, getWidth(), getHeight());

                // restore the current composite.
                g2.setComposite(composite);
            }
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCB - paint the config button");
        }
    }

    /**
     * Sets the configuration button icon color.
     * 
     * @param color the icon color to be applied.
     */
    public void setIconColor(Color color) {
        // colorize the config button icon.
        ImageIcon icon = ImageTools.colorizeIcon(IconLoader.loadIcon("Preferences"), color);
        // The tint is applied to a freshly loaded icon, not the label's current one, so repeated
        // calls do not stack tints.
        this.iconLabel.setIcon(icon);
    }
}
