/*
 * Glass-pane cover that paints a translucent fill over what lies below, centers a message with a
 * preloader icon, and takes focus and consumes key events while shown. showMessage turns it on;
 * hideOverlay turns it off and resets the cursor to the parent's.
 */
package CVS.G.condition.ui;

import CVS.IconLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LoadingOverlay extends JComponent implements FocusListener, KeyListener {
    private Border border = new EmptyBorder(10, 10, 10, 10);
    private JLabel messageLabel = new JLabel();
	private Color overlayColor = Color.WHITE;

	public LoadingOverlay() {
	    setFocusable(true);
        setFocusCycleRoot(true);
        setOpaque(false);
        Color color = Color.WHITE;
        // Alpha 140 of 255 makes the fill about 55 percent opaque white; callers may replace it,
        // as FilterLoadingCallback does with solid white.
        Color actual = new Color(color.getRed(), color.getGreen(), color.getBlue(), 140);
        setBackground(actual);
        setLayout(new GridBagLayout());
        add(messageLabel, new GridBagConstraints());
        messageLabel.setOpaque(false);
        messageLabel.setBorder(border);
        addMouseListener(new TreeMouseListener(this));
        addMouseMotionListener(new MouseMotionHandler(this));
        addKeyListener(this);
        addFocusListener(this);
    }

    protected void paintComponent(Graphics g) {
	    // Fills the whole area with the background color, alpha included, and skips any
	    // look-and-feel painting.
	    g.setColor(getBackground());
	    g.fillRect(0, 0, getSize().width, getSize().height);
    }

    public void setBackground(Color c) {
        super.setBackground(c);
	    // The label's background always stays overlayColor, whatever color is passed.
	    messageLabel.setBackground(overlayColor);
    }

	/**
	 * Consuming key events keeps them from reaching components under the overlay while it holds
	 * focus.
	 */
	public void keyPressed(KeyEvent e) {
        requestFocusInWindow();
        e.consume();
    }

	public void keyTyped(KeyEvent e) {
        requestFocusInWindow();
        e.consume();
    }

	public void keyReleased(KeyEvent e) {
        requestFocusInWindow();
        e.consume();
    }

	public void showMessage(String text) {
        // Null or empty text hides the label but still shows the overlay.
        if (text == null || text.length() <= 0) {
            messageLabel.setVisible(false);
        } else {
            messageLabel.setVisible(true);
            messageLabel.setText(text);
            messageLabel.setVerticalTextPosition(JLabel.BOTTOM);
            messageLabel.setHorizontalTextPosition(JLabel.CENTER);
            messageLabel.setIcon(IconLoader.loadIcon("Preloader"));
            messageLabel.setForeground(getForeground());
            requestFocusInWindow();
        }
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        if (visible) requestFocus();
        super.setVisible(visible);
    }

	public void hideOverlay() {
		// A null cursor makes the overlay use its parent's cursor again.
		setCursor(null);
		setVisible(false);
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}
}
