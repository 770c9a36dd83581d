/*
 * Shows a small undecorated window of text lines near a component, with one label per line.
 * showPages fills and sizes the window, positions it within the usable screen area and enables a
 * PopupShowTask; the window then appears on that task's next one-second tick. hide disables the
 * task and hides the window at once, and release cancels the task and disposes of the window.
 */
package CVS.quotes.ui;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.TimerRegistry;
import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JWindow;

class QuotePopup extends LifecycleObject
{
    /**
     * Package-visible so that PopupShowTask can check the window and show it.
     */
    JWindow window;
    private ComponentPanel contentPanel = new ComponentPanel();
    private PopupShowTask updateTask;
    /**
     * First line of the content shown last. It is used to detect changed content and is cleared by
     * hide.
     */
    private String lastPagesKey;

    public QuotePopup ()
    {
        this.contentPanel.setLayout(new BoxLayout(this.contentPanel, BoxLayout.Y_AXIS));
        this.contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(1, 1, 1, 1)));

        this.window = new JWindow();
        this.window.setContentPane(contentPanel);
        this.updateTask = new PopupShowTask(this);

        // Starts after 1000 ms and repeats every 1000 ms until release, so a show request can wait
        // up to about a second.
        TimerRegistry.getInstance().getDefaultGroup().schedule(this.updateTask, 1000L, 1000L);
    }

    @Override
    public void release ()
    {
        // Calling release a second time does nothing.
        if (this.isReleased2())
            return;

        if (this.window.isVisible())
            this.hide();

        this.updateTask.cancel();
        this.window.dispose();

        super.release();
    }

    /**
     * Moves the window to the given point, pulled back inside the usable bounds of the component's
     * screen.
     */
    private void clampToScreen (Component component, int x, int y)
    {
        Rectangle screenBounds = ScreenHelper.getInstance().getUsableBounds(component != null ? component.getGraphicsConfiguration() : null);

        int screenMinX = screenBounds.x;
        int screenMinY = screenBounds.y;
        // The upper limits subtract the window's size, so the window has to be packed first. For
        // example, with a usable area starting at x 0 and 1920 wide, a 300-wide window is capped
        // at x 1620.
        int screenMaxX = screenBounds.x + screenBounds.width - this.window.getWidth();
        int screenMaxY = screenBounds.y + screenBounds.height - this.window.getHeight();

        if (x < screenMinX)
            x = screenMinX;

        if (y < screenMinY)
            y = screenMinY;

        if (x > screenMaxX)
            x = screenMaxX;

        if (y > screenMaxY)
            y = screenMaxY;

        this.window.setLocation(x, y);
    }

    public void showPages (Component component, ObjectListView pages, int x, int y)
    {
        try
        {
            // Nothing is shown for a hidden or undisplayable component, or after release; a null
            // component throws NullPointerException, which the catch block reports.
            if (!component.isDisplayable() || !component.isShowing() || this.isReleased2())
                return;

            this.contentPanel.removeAll();
            // Content counts as changed when its first line differs, compared null-safely; lines
            // after the first are not compared.
            boolean pagesModified = !SwingUtils2.equalsNullSafe(this.lastPagesKey, (String) pages.first());
            this.lastPagesKey = (String) pages.first();

            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            for (int index = 0; index < pages.size(); index++)
            {
                if (index > 0)
                    this.contentPanel.add(Box.createVerticalStrut(1));

                JLabel label = new JLabel();
                label.setFont(font);
                label.setBackground(Color.WHITE);
                label.setText((String) pages.get(index));
                this.contentPanel.add(label);
            }

            // Packing before positioning gives clampToScreen the window's real size.
            this.window.pack();

            // x and y arrive relative to the component and are converted to screen coordinates
            // here.
            x += component.getLocationOnScreen().x;
            y += component.getLocationOnScreen().y;

            // the window is only repositioned when the shown content changed
            if (pagesModified)
                this.clampToScreen(component, x, y);

            // Showing is left to the timer task rather than done here.
            this.updateTask.enableShow();
        }
        catch (final Throwable e)
        {
            ErrorReporter.report(e, this.getClass());
        }
    }

    public void showStrings (Component component, String line1, String line2, int x, int y)
    {
        // Both lines are passed through as given; a null line becomes a label with null text.
        ObjectList list = new ObjectList(2);
        list.add(line1);
        list.add(line2);
        this.showPages(component, list.getView(), x, y);
    }

    public void hide ()
    {
        this.updateTask.disableShow();
        this.window.setVisible(false);
        // Clearing the key makes the next showPages treat its content as new and reposition the
        // window.
        this.lastPagesKey = null;
    }
}
