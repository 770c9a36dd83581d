/*
 * Translucent panel laid over the favorites UI during long operations. It paints a white wash at
 * alpha 140 and centers an optional message with a loading icon. It consumes key events itself,
 * while its mouse listeners consume mouse events, and it keeps pulling focus back so that input
 * does not reach the components underneath. showMessage shows it, and hideOverlay hides it and
 * resets the cursor.
 */
package CVS.favoriteaccounts;

import CVS.IconLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class LoadingOverlay extends JComponent implements FocusListener, KeyListener
{
    /**
     * Controller given at construction; the constructor rejects null.
     */
    final AccountController dialog;

    private Border padding = new EmptyBorder(10, 10, 10, 10);
    private JLabel messageLabel = new JLabel();
    private Color labelBackground = Color.WHITE;

    public LoadingOverlay(AccountController dlg)
    {
        super();
        Objects.requireNonNull(dlg);
        dialog = dlg;

        // Focusable and its own focus cycle root, so focus can rest on the overlay and key events
        // reach the listeners below.
        this.setFocusable(true);
        this.setFocusCycleRoot(true);
        // Non-opaque so Swing still paints what lies beneath; paintComponent then fills with the
        // translucent background.
        this.setOpaque(false);

        Color c = Color.WHITE;
        // Alpha 140 out of 255 makes the white about 55% opaque.
        this.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 140));
        LayoutManager layout = new GridBagLayout();
        this.setLayout(layout);
        // A GridBagLayout with default constraints centers the single label in the overlay.
        this.add(messageLabel, new GridBagConstraints());
        messageLabel.setOpaque(false);
        messageLabel.setBorder(padding);

        this.addMouseListener(new OverlayMouseListener(this));
        this.addMouseMotionListener(new PadMouseMotionListener(this));

        this.addKeyListener(this);

        this.addFocusListener(this);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Fills the whole area with the translucent background instead of delegating to the UI
        // delegate.
        g.setColor(getBackground());
        g.fillRect(0, 0, this.getSize().width, this.getSize().height);
    }

    @Override
    public void setBackground(Color c)
    {
        super.setBackground(c);
        // The label background stays white whatever color the overlay is given.
        messageLabel.setBackground(labelBackground);
    }


    /** @see java.awt.event.KeyListener#keyPressed(KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        // Every key event is consumed and focus is pulled back, so keystrokes cannot reach
        // components beneath.
        this.requestFocusInWindow();
        e.consume();
    }

    /** @see KeyListener#keyTyped(KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent e)
    {
        this.requestFocusInWindow();
        e.consume();
    }

    /** @see KeyListener#keyReleased(KeyEvent) */
    @Override
    public void keyReleased(KeyEvent e)
    {
        this.requestFocusInWindow();
        e.consume();
    }

    /**
     * Show the overlay with a given message
     *
     * @param msg The message to display
     */
    public void showMessage(String msg)
    {
        // A null or empty message hides the label, but the overlay itself is still shown below.
        if (msg != null && msg.length() > 0)
        {
            messageLabel.setVisible(true);
            messageLabel.setText(msg);
            messageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
            messageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            // The icon is loaded again on each call.
            messageLabel.setIcon(IconLoader.loadIcon("Preloader"));
            messageLabel.setForeground(getForeground());
            requestFocusInWindow();
        } else
        {
            messageLabel.setVisible(false);
        }

        setVisible(true);
    }

    @Override
    public void setVisible(boolean aFlag)
    {
        // Focus is requested before the component becomes visible.
        if (aFlag)
            requestFocus();

        super.setVisible(aFlag);
    }

    /** Hide the overlay */
    public void hideOverlay()
    {
        // A null cursor makes the overlay use its parent's cursor.
        this.setCursor(null);
        this.setVisible(false);

    }

    /** @see java.awt.event.FocusListener#focusGained(FocusEvent) */
    @Override
    public void focusGained(FocusEvent e)
    {
        //no-op

    }

    /** @see FocusListener#focusLost(FocusEvent) */
    @Override
    public void focusLost(FocusEvent e)
    {
        //no-op
    }

} // end : LoadingOverlay
