/*
 * Shows a rounded card with an icon label and a text label side by side, whose background follows
 * the mouse state and whose activation is passed on to a CardActionHandler. The constructor
 * registers one CardMouseHandler, built around this card, as both mouse and motion listener. The
 * package-visible resetBackground, showPressed, showHover and onActivated take that handler's
 * MouseEvents and only change the background or call the action handler. applyTheme sets the base
 * color that resetBackground returns to.
 */
package app.ui.exchange;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import CVS.equities.monitor.settings.LookSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

public class ActionCard extends TransparentPanel
    {
    //
    // CONSTANTS (public)
    //

    public static final Color hoverColor = new Color(0xE5E5E5);
    public static final Color pressedColor = new Color(0xEAEAEA);

    //
    // FIELDS (private final)
    //

    private final CardActionHandler _handler;
    private final CardMouseHandler _mouseHandler;

    private final JLabel _displayLabel;
    private final JLabel _iconLabel;

    /**
     * Color resetBackground returns to after hover or press; white until applyTheme replaces it.
     */
    private Color _baseColor;

    //
    // CONSTRUCTORS (public)
    //

    public ActionCard(final CardActionHandler handler)
        {
        _handler = handler;
        _displayLabel = new JLabel();
        _iconLabel = new JLabel();

        _mouseHandler = new CardMouseHandler(this);
        _baseColor = Color.WHITE;

        addMouseListener(_mouseHandler);
        addMouseMotionListener(_mouseHandler);

        // layout components

        layoutLabels();

        // add additional border + padding to give it some spacing

        setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
        }

    //
    // PUBLIC METHODS
    //

    @Override
    public void release()
        {
        if (canClose())
            return;

        // The one handler was added to both listener lists, so it is removed from both.
        removeMouseListener(_mouseHandler);
        removeMouseMotionListener(_mouseHandler);

        super.release();
        }

    //
    // PRIVATE METHODS
    //

    private void layoutLabels()
        {
      setLayout(new GridBagLayout());

      GridBagConstraints gbc = new GridBagConstraints();

      // add label for additional icon

      // TODO determine a good weight
      gbc.weightx = 1.0;

      // Both labels get weightx 1, so each takes half the spare width. The icon sits at the right
      // edge of its half and the text at the left edge of its half, which keeps the pair together
      // in the middle with a 5 pixel gap.
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0, 0, 0, 5);
      add(_iconLabel, gbc);

      gbc.anchor = GridBagConstraints.WEST;
      // Changing the shared Insets after add does not affect the icon label, because GridBagLayout
      // keeps its own copy of the constraints it was given.
      gbc.insets.right = 0;
      add(_displayLabel, gbc);
      }

    final void resetBackground(MouseEvent e)
        {
        setBackground(_baseColor);
        }

    final void showPressed(MouseEvent e)
        {
        setBackground(pressedColor);
        }

    final void showHover(MouseEvent e)
        {
        setBackground(hoverColor);
        }

    final void onActivated(MouseEvent e)
        {
        // The card keeps no selection state of its own; activation only reaches the handler.
        _handler.onActivate();
        }

    //
    // OVERRIDDEN (public)
    //

    @Override
    public void setFont(final Font font)
        {
        super.setFont(font);

        // If setFont runs from a superclass constructor, the final label fields are still null, so
        // there is nothing to scale yet.
        if (_displayLabel == null)
            return;

        // scale bigger

        Font scaled = FontFactory.deriveFontBySize(
            font,
            Math.min(36, getFont().getSize() + 10));

        // TODO also for icon

        _displayLabel.setFont(scaled);
        // Both labels use the font enlarged by 10 points, capped at 36: size 14 becomes min(36,
        // 24) = 24, and size 30 becomes 36.
        _iconLabel.setFont(scaled);
        }

    //
    // OVERRIDDEN (protected)
    //

    @Override
    protected void paintComponent(Graphics g)
        {
        super.paintComponent(g);

        int height = getHeight();
        int width = getWidth();

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        // render round background

        g2.setColor(getBackground());
        // Fills the whole bounds with 12 pixel arcs in the current background color, which is how
        // the base, hover and pressed colors appear as a rounded card.
        g2.fillRoundRect(0, 0, width, height, 12, 12);

        // restore
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_OFF);
        }

    //
    // PUBLIC METHODS
    //

    public void setContent(final String displayName, final Icon icon)
        {
        // display additional icon

        _iconLabel.setIcon(icon);

        _displayLabel.setText(displayName);
        }

    //
    // THEME SUPPORT
    //

    public void applyTheme(final LookSettings theme)
        {
        Color bk = theme.getColor("background");
        // Stored so that resetBackground returns to the themed color after hover or press, not to
        // white.
        _baseColor = bk;

        Color fore = theme.getColor("foreground");

        // also update the labels
        _displayLabel.setForeground(fore);
        _iconLabel.setForeground(fore);

        setBackground(bk);
        }
    }
