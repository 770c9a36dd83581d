/*
 * Icon button that paints a HoverEffect over itself after normal painting, using the button icon.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.effects.HoverEffect;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.ImageIcon;

class ArrowButton extends IconButton
{
    private final HoverEffect painter;

    public ArrowButton(String text, ImageIcon icon)
    {
        super(text,null, Objects.requireNonNull(icon));
        this.painter=new HoverEffect(this);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The painter is released after the superclass has disposed the button.
        painter.release();
    }


    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        painter.paint(g, getButtonIcon());
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        // Every enabled change, on or off, resets the painter.
        painter.reset();
    }

    /**
     * Overridden with an empty body, so the superclass icon update does not run for this button.
     */
    @Override
    protected void updateIcon()
    {

    }

}
