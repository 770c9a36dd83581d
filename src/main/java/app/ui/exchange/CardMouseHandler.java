package app.ui.exchange;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse feedback of an ActionCard: hover and pressed colors, and activation on click.
 */
class CardMouseHandler extends MouseAdapter
    {
    private final ActionCard card;

    CardMouseHandler(ActionCard card)
        {
        this.card = card;
        }

    @Override
    public void mouseEntered(MouseEvent e)
        {
        card.showHover(e);
        }

    @Override
    public void mouseExited(MouseEvent e)
        {
        card.resetBackground(e);
        }

    @Override
    public void mousePressed(MouseEvent e)
        {
        card.showPressed(e);
        }

    @Override
    public void mouseReleased(MouseEvent e)
        {
        card.showHover(e);
        }

    @Override
    public void mouseClicked(MouseEvent e)
        {
        card.onActivated(e);
        }
    }
