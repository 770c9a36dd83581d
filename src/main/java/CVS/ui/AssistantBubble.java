/*
 * A JWindow-based view that shows the current item's label in a callout near a target rectangle.
 * setTarget builds a new CalloutPanel for each different target and shows the window. position
 * places the window beside the target by placement code and clamps it inside the bounds of the
 * target's screen device. Mouse handlers let the user drag the window and click a close area,
 * which deactivates the owning Assistant and hides the window. setFont sizes the window in
 * proportion to the font size.
 */
package CVS.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.Repaintable;
import CVS.ComponentsV2.display.ScreenLocator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.Border;

public class AssistantBubble implements AssistantView, MouseListener, MouseMotionListener
{
    JWindow window;
    JPanel panel;
    GeneralPath arrowPath;
    GeneralPath outlinePath;
    /**
     * Placement code 1 to 4; starts at 3, below the target.
     */
    int placement;
    Color borderColor;
    Color highlightColor;
    Color backgroundColor;
    Insets padding;
    /**
     * Hit area for the close action; it starts empty, so clicks and hovers miss it until its
     * bounds are set.
     */
    Rectangle closeArea;
    JLabel textLabel;
    private Rectangle target;
    private String text;
    int offsetX;
    int offsetY;
    /**
     * Set by dragging, cleared whenever a new target arrives.
     */
    boolean moved;
    int margin;
    /**
     * Unclamped position for placements 2 to 4; placement 1 uses locals instead.
     */
    int bubbleX;
    int bubbleY;
    Border emptyBorder;
    /**
     * Press point in window coordinates, used to keep the grabbed point under the cursor while
     * dragging.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Set by position; clampX and clampY depend on it.
     */
    private Rectangle screenBounds;
    /**
     * Whether the mouse is over closeArea; the panel is repainted only when this flips.
     */
    boolean hovering;
    private Assistant owner;
    private boolean disposed;

    public AssistantBubble(Assistant owner)
    {
        this.owner=owner;
        initialize();
    }

    private void initialize()
    {
        disposed=false;
        moved=false;
        margin=5;
        dragStartX=0;
        dragStartY=0;
        window=new JWindow();
        borderColor=Color.BLACK;
        highlightColor=Color.YELLOW;
        backgroundColor=new Color(190,190,190);
        placement=3;
        padding=new Insets(10,10,10,10);
        arrowPath=new GeneralPath();
        outlinePath=new GeneralPath();
        closeArea=new Rectangle();
        Font f=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        textLabel=new JLabel();
        textLabel.setFont(f);
        emptyBorder=BorderFactory.createEmptyBorder(padding.top, padding.left, padding.bottom, padding.right);
        // Called after the window exists, because setFont also sets the window size.
        setFont(f);
        window.addMouseListener(this);
        window.addMouseMotionListener(this);
        GridLayout layout=new GridLayout(1, 1);
        window.setLayout(layout);
        // Excludes the window from application-modal blocking, so it stays usable while a modal
        // dialog is open.
        window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    }

    @Override
    public void dispose()
    {
        // canClose reports disposed, so a second dispose does nothing.
        if (canClose())
            {
                return;
            }
        disposed=true;
        window.dispose();
        // setVisible and setTarget return early once window is null.
        window=null;
        owner=null;
    }

    @Override
    public boolean canClose()
    {
        return disposed;
    }

    @Override
    public void setVisible(boolean value)
    {
        if (window == null)
            {
                return;
            }
        // update calls this on every poll, so an unchanged state skips the repeated toFront.
        if (window.isVisible() == value)
            {
                return;
            }
        window.setVisible(value);
        if (value)
            {
                window.toFront();
            }
    }

    @Override
    public void setItem(AssistantItem i)
    {
        text=i.getLabel();
        textLabel.setText(text);
    }

    @Override
    public void setTarget(Rectangle bounds)
    {
        if (canClose())
            {
                return;
            }
        if (window == null)
            {
                return;
            }
        // The same bounds keep the current panel and any position the user dragged to; new bounds
        // reset moved and replace the panel.
        if (window != null && target != null && bounds.equals(target))
            {
                return;
            }
        target=bounds;
        moved=false;
        if (panel != null)
            {
                window.remove(panel);
            }
        panel=new CalloutPanel(this, bounds);
        window.add(panel);
        window.setAlwaysOnTop(true);
        window.toFront();
        window.setVisible(true);
    }

    @Override
    public void setPlacement(int placement)
    {
        this.placement=placement;
    }

    // p: 1 above, 2 left of, 3 below, 4 right of the target
    final void position(int p, int w, int h)
    {
        // target must already be set; the clamps use the bounds of the screen that holds it.
        screenBounds=ScreenLocator.getInstance().findDevice(target).getDefaultConfiguration().getBounds();
        if (p == 1)
            {
                // Centers the bubble on the target's x, shifted by half the horizontal padding
                // plus 2. Example: with x 100, w 350 and padding 10+10, 100 - 175 + 10 + 2 = -63,
                // which clampX then raises to the screen's left edge.
                int bx=(int)(target.getX() - w/2 + (padding.left+padding.right)/2 + 2);
                int by=(int)(target.getY()) - h - 5;
                bx=clampX(bx, w);
                by=clampY(by, h);
                window.setLocation(bx, by);
            }
        else
            if (p == 3)
                {
                    bubbleX=(int)(target.getX() - w/2 + (padding.left+padding.right)/2 + 2);
                    bubbleY=(int)(target.getY() + target.height);
                    window.setLocation(clampX(bubbleX, w), clampY(bubbleY, h));
                }
            else
                if (p == 4)
                    {
                        bubbleX=(int)(target.getX() + target.width);
                        // Raises the bubble by half the vertical padding less 2: target y 200
                        // gives 192.
                        bubbleY=(int)(target.getY() - (padding.top+padding.bottom)/2 + 2);
                        window.setLocation(clampX(bubbleX, w), clampY(bubbleY, h));
                    }
                else
                    if (p == 2)
                        {
                            // Leaves a 5 pixel gap between the bubble's right edge and the target.
                            bubbleX=(int)(target.getX()) - w - 5;
                            bubbleY=(int)(target.getY() - (padding.top+padding.bottom)/2 + 2);
                            window.setLocation(clampX(bubbleX, w), clampY(bubbleY, h));
                        }
    }

    @Override
    public Repaintable getHost()
    {
        // Returning null means AssistantTask never has a host to repaint for this view.
        return null;
    }

    private int clampX(int x, int w)
    {
        int left=screenBounds.x;
        if (x < left)
            {
                return left;
            }
        // Shifts the window left so its right edge meets the screen edge: on a screen from 0 to
        // 1920, x 1700 with w 350 becomes 1570. If the window is wider than the screen, the result
        // lies left of the screen.
        if (x + w > screenBounds.x + screenBounds.width)
            {
                return screenBounds.x + screenBounds.width - w;
            }
        return x;
    }

    private int clampY(int y, int h)
    {
        int top=screenBounds.y;
        if (y < top)
            {
                return top;
            }
        if (y + h > screenBounds.y + screenBounds.height)
            {
                return screenBounds.y + screenBounds.height - h;
            }
        return y;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        Point p=window.getLocation();
        // New origin is the old origin plus the cursor offset minus the press offset: a window at
        // (500,300) pressed at (20,10) and dragged to (50,15) moves to (530,305).
        p.setLocation((int)(p.getX()+e.getX())-dragStartX,(int)(p.getY()+e.getY())-dragStartY);
        window.setLocation(p);
        moved=true;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        int x=e.getX();
        int y=e.getY();
        if (closeArea.contains(x,y))
            {
                // Deactivating the owner fires onHide on its callbacks and makes later register
                // calls no-ops.
                owner.setActive(false);
                setVisible(false);
            }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        dragStartX=e.getX();
        dragStartY=e.getY();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        boolean old=hovering;
        hovering=closeArea.contains(e.getPoint());
        if (old != hovering)
            {
                panel.repaint();
            }
    }

    @Override
    public void setFont(Font font)
    {
        if (textLabel == null)
            return;
        textLabel.setFont(font);
        // Scales from a 12-point base and never shrinks: 24 points gives 700x400, and 10 points
        // stays 350x200.
        float scale=(Math.max(font.getSize() / 12.f, 1.f));
        Dimension size=new Dimension((int)(scale * 350),(int)(scale * 200));
        window.setSize(size);
    }
}
