/*
 * Password input with an optional eye toggle drawn in its right-hand corner. When the toggle is
 * enabled, the constructor loads four icons, registers the field as its own mouse listener and
 * puts the PasswordDocument in the observers list. Mouse events track hover and pressed state for
 * the rightmost 22 pixels, and a release there flips passwordVisible, repaints and tells each
 * observer. Without the toggle, the mouse handlers and painting add nothing to the base field.
 */
package CVS.ComponentsV2.editors;

import CVS.IconLoader;
import CVS.OperatingSystem;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.document.PasswordDocument;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;

public class PasswordField extends EditorField implements MouseListener, MouseMotionListener {

    private boolean toggleEnabled;
    private ImageIcon showIcon;
    private ImageIcon showHoverIcon;
    private ImageIcon hideIcon;
    private ImageIcon hideHoverIcon;
    private boolean hoverToggle;
    private boolean pressed;
    private boolean passwordVisible;
    /**
     * Created only when the toggle is enabled; the PasswordDocument is its sole entry here and is
     * told of every visibility change.
     */
    private ObjectList observers;

    public PasswordField(String preamble) {
        this(preamble, "", false);
    }

    public PasswordField(String preamble, boolean enableToggle) {
        this(preamble, "", enableToggle);
    }

    public PasswordField(String preamble, String pasText) {
        this(preamble, pasText, false);
    }

    private PasswordField(String preamble, String pasText, boolean enableToggle) {
        super(preamble);
        setPasswordText(pasText);
        toggleEnabled = enableToggle;

        if (enableToggle) {
            loadToggleIcons();
            observers = new ObjectList();
            PasswordDocument doc = (PasswordDocument) getFieldDocument();
            observers.add(doc);
            addMouseListener(this);
            addMouseMotionListener(this);
        }
    }

    @Override
    public void dispose() {

        // Guards against a second dispose; icons, observers and mouse listeners are released after
        // super.dispose.
        if (isDisposed()) {
            return;
        }

        super.dispose();

        if (toggleEnabled) {
            showIcon = null;
            showHoverIcon = null;
            hideIcon = null;
            hideHoverIcon = null;
            if (observers != null) {
                observers.release();
            }
            removeMouseListener(this);
            removeMouseMotionListener(this);
        }
    }

    private void loadToggleIcons() {
        // Icons that are already loaded are kept; each one is loaded by name and scaled to 15x15.
        if (showIcon != null) {
            return;
        }

        showIcon = IconLoader.loadIcon("Show Password");
        showIcon = CVS.util.ImageTools.scaleIcon(showIcon, true, 15, 15);
        showHoverIcon = IconLoader.loadIcon("Show Password Hover");
        showHoverIcon = CVS.util.ImageTools.scaleIcon(showHoverIcon, true, 15, 15);
        hideIcon = IconLoader.loadIcon("Hide Password");
        hideIcon = CVS.util.ImageTools.scaleIcon(hideIcon, true, 15, 15);
        hideHoverIcon = IconLoader.loadIcon("Hide Password Hover Large");
        hideHoverIcon = CVS.util.ImageTools.scaleIcon(hideHoverIcon, true, 15, 15);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (toggleEnabled) {
            paintToggle(g);
        }
    }

    private void paintToggle(Graphics g) {
        // The icon sits 2 pixels from the right edge, e.g. a width of 200 with a 15-pixel icon
        // gives x 183, or 177 on Mac; while pressed it shifts one pixel right and down.
        int x = getWidth() - showIcon.getIconWidth() - 2;
        if (OperatingSystem.MAC.equals(OperatingSystem.detect())) {
            x -= 6;
        }
        int y = 2;
        if (pressed) {
            x++;
            y++;
        }

        // A visible password draws the show icons and a hidden one the hide icons, each swapped
        // for its hover variant while hovered.
        if (passwordVisible) {
            if (hoverToggle) {
                g.drawImage(showHoverIcon.getImage(), x, y, null);
            } else {
                g.drawImage(showIcon.getImage(), x, y, null);
            }
        } else {
            if (hoverToggle) {
                g.drawImage(hideHoverIcon.getImage(), x, y, null);
            } else {
                g.drawImage(hideIcon.getImage(), x, y, null);
            }
        }
    }

    @Override
    protected LatchedDocument createDocument() {
        return new PasswordDocument();
    }

    public String getPassword() {
        // Read from the PasswordDocument rather than from getText.
        PasswordDocument pd = (PasswordDocument) getFieldDocument();
        return pd.getPassword();
    }

    public void setPasswordText(String pw) {
        setText(pw);
    }

    @Override
    public void mouseDragged(MouseEvent arg0) {
        // do nothing
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        if (toggleEnabled) {
            // The toggle zone is any x at or beyond the width minus 22, e.g. 178 and up on a
            // 200-pixel field.
            if (me.getX() < getBounds().width - 22) {
                hoverToggle = false;
            } else {
                hoverToggle = true;
            }

            repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent arg0) {
        // do nothing
    }

    @Override
    public void mousePressed(MouseEvent me) {
        if (toggleEnabled) {
            // A press left of the zone clears hover; a press inside only marks pressed, and the
            // toggle happens on release.
            if (me.getX() < getBounds().width - 22) {
                hoverToggle = false;
            } else {
                pressed = true;
            }

            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (toggleEnabled) {
            // A release outside the zone only clears the pressed look; a release inside flips
            // visibility whether or not the press started there.
            if (me.getX() < getBounds().width - 22) {
                pressed = false;
                repaint();
                return;
            }

            pressed = false;
            passwordVisible = !passwordVisible;

            repaint();
            notifyObservers();
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        if (toggleEnabled) {
            if (me.getX() < getBounds().width - 22) {
                hoverToggle = false;
            } else {
                hoverToggle = true;
            }
            repaint();
        }
    }

    @Override
    public void mouseExited(MouseEvent arg0) {
        if (toggleEnabled) {
            // Leaving through the left part keeps hover as it is; leaving from the zone clears it.
            if (arg0.getX() < getBounds().width - 22) {
                return;
            }

            hoverToggle = false;
            repaint();
        }
    }

    protected void notifyObservers() {
        try {
            // When the field is disabled, the flag and icon still change on release, but observers
            // are not told.
            if (!isEnabled()) {
                return;
            }

            for (PasswordVisibilityObserver o : (Iterable<PasswordVisibilityObserver>) observers) {
                // Iteration stops at the first null entry.
                if (o == null) {
                    break;
                }
                o.onVisibilityChanged(passwordVisible);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSPasswordField - notify observers");
        }
    }
}
