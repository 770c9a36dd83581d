/*
 * Panel painted by BubbleUI as a rounded rectangle filled with the background colour; updateUI is
 * left empty so that UI is not replaced.
 */
package CVS.ComponentsV2.q;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.shapes.RoundedRectangleShape;

public class BubblePanel extends TransparentPanel{

    public BubblePanel(){
    	setUI(new BubbleUI(new RoundedRectangleShape(3.0, 3.0)));
    }

    @Override public void updateUI(){}
}
