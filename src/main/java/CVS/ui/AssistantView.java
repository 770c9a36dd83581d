/*
 * The operations Assistant uses to drive its on-screen hint; AssistantFactory returns an
 * AssistantBubble for it.
 */
package CVS.ui;

import CVS.ComponentsV2.display.Repaintable;
import CVS.WindowLifecycle;

import java.awt.Font;
import java.awt.Rectangle;

interface AssistantView extends WindowLifecycle
{
    public void setVisible(boolean value);

    public void setItem(AssistantItem i);

    public void setTarget(Rectangle bounds);

    public void setPlacement(int placement);

    public Repaintable getHost();
    public void setFont(Font font);
}
