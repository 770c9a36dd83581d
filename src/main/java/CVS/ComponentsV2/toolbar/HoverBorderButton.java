package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.buttons.AbstractToolButton;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.EtchedBorder;

/**
 *  Button class that shows a sunken border while pressed
 */

@SuppressWarnings("serial")
public class HoverBorderButton extends AbstractToolButton {
    
    //The default etched border
    private EtchedBorder border;

    /**
     * Package-private so HoverBorder can read both colors at paint time; the etched border uses
     * the same pair.
     */
    Color shadowColor = new Color(165, 163, 151);
    Color highlightColor = Color.white;
    
    //The border shown while the button is pressed
    private HoverBorder hoverBorder;
        
    public HoverBorderButton(String name, ImageIcon i, String hintText) {
        //Construct Tool button
        super(name, i, hintText);
        // Must run after super; HoverBorder keeps a reference to this button and reads its colors
        // when painting.
        initBorders();
    }
    
    private void initBorders() {
        //Create default border
        this.border = (EtchedBorder) BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, highlightColor, shadowColor);
        //Assign to button
        setBorder(border);
        //Create pressed border
        this.hoverBorder = new HoverBorder(this);
    }

    /**
     * Back to the idle look: the etched border and no glow.
     */
    public void reset() {
        setBorder(border);
        clearGlow();
        repaint();
    }

    /**
     * The four border hooks are left empty so only processMouseEvent changes the border.
     */
    @Override
    public void showSunkenBorder() {
        //Do nothing
    }

    @Override
    public void showRaisedBorder() {
        //Do nothing
    }

    @Override
    public void showIdleBorder() {
        //Do nothing
    }

    @Override
    public void showRolloverBorder() {
        //Do nothing
    }    

    /**
     * Super runs first so registered mouse listeners see the event before the border swap. Release
     * restores the etched border even when the pointer has left the button, since AWT delivers the
     * release to the pressed component.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        //Run default operation
        super.processMouseEvent(e);
        //React on mouse events
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            //Sunken border while pressed
            setBorder(hoverBorder);
        }
        else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            //Back to normal
            setBorder(border);
        }
    }
}
