package CVS.ComponentsV2.toolbar;

import CVS.ComponentsV2.buttons.AbstractToolButton;

import javax.swing.ImageIcon;

/**
 * Adds no behaviour; everything comes from AbstractToolButton.
 */
public class ToolBarButton extends AbstractToolButton {
    
    public ToolBarButton(String command, ImageIcon img) {
        super(command, img);
    }//end of constructor

    public ToolBarButton(String command, ImageIcon img, String tip) {
        super(command, img, tip);
    }//end of constructor
    
}//end of class ToolBarButton
