package CVS.util;

import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Static helpers for Swing component trees, null-safe equality, size scaling against a 9..36
 * factor, and menu fonts.
 */
public class SwingUtils2
{
    /**
     * There are no instances; every member is static.
     */
    private SwingUtils2()
    {
    }

    /**
     * Depth-first, pre-order search that stops at the first focusable component, so a focusable
     * container is returned before its children. The argument must not be null.
     */
    public static Component findFocusableComponent(Component component)
    {
        if (component.isFocusable())
        {
            return component;
        }
        else if (component instanceof Container)
        {
            Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); ++i)
            {
                Component focusable = findFocusableComponent(container.getComponent(i));
                if (focusable != null)
                {
                    return focusable;
                }
            }
        }
        return null;
    }

    /**
     * Collects every focusable component of the subtree in pre-order, the root included. A null
     * root gives an empty view.
     */
    public static CVS.collections.ObjectListView getFocusableComponents(Component component)
    {
        CVS.collections.ObjectList list = new CVS.collections.ObjectList(1);
        collectFocusableComponents(component, list);
        return list.getView();
    }

    /**
     * The components whose focus and selection make up a panel's saved state: the focusable ones
     * of the subtree, as getFocusableComponents gives them.
     */
    public static CVS.collections.ObjectListView getSelectionState(Component component)
    {
        return getFocusableComponents(component);
    }

    private static void collectFocusableComponents(Component component, CVS.collections.ObjectList list)
    {
        if (component == null || list == null)
        {
            return;
        }
        if (component.isFocusable())
        {
            list.add(component);
        }
        // Unlike findFocusableComponent, the children of a focusable container are still visited.
        if (component instanceof Container)
        {
            Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); ++i)
            {
                collectFocusableComponents(container.getComponent(i), list);
            }
        }
    }

    public static void scheduleFocus(Component component)
    {
        SwingUtils.invokeLater(new FocusRequestTask(component));
    }

    public static void invokeNowOrLater(Runnable runnable)
    {
        SwingUtils.invokeNowOrLater(runnable);
    }

    public static void invokeAndWait(Runnable runnable)
    {
        SwingUtils.invokeAndWait(runnable);
    }

    public static boolean equalsNullSafe(String first, String second)
    {
        return equalsNullSafe(first, second, false);
    }

    /**
     * Two nulls count as equal and one null as unequal. The identity test also skips the character
     * comparison for the same instance.
     */
    public static boolean equalsNullSafe(String first, String second, boolean ignoreCase)
    {
        if (first == second) return true;
        if (first == null || second == null) return false;
        return ignoreCase ? first.equalsIgnoreCase(second) : first.equals(second);
    }

    public static boolean equalsNullSafe(Object a, Object b)
    {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }

    /**
     * A component that passes every check is returned without searching its children. One that
     * fails any check is searched if it is a container. Null gives null.
     */
    public static Component findFocusedComponent(Component component)
    {
        if (component == null)
        {
            return null;
        }
        if (component.isValid()
                && component.isFocusable()
                && component.hasFocus()
                && component.isDisplayable()
                && component.isVisible()
                && component.isShowing())
        {
            return component;
        }
        else if (component instanceof Container)
        {
            Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); ++i)
            {
                Component focusable = findFocusedComponent(container.getComponent(i));
                if (focusable != null)
                {
                    return focusable;
                }
            }
        }
        return null;
    }

    public static CVS.workspace.AbstractContentPane getAncestorOfType(Component component)
    {
        return (CVS.workspace.AbstractContentPane) SwingUtils.findAncestorOfType(component, CVS.workspace.AbstractContentPane.class);
    }

    /**
     * True for any showing component whose frame is not iconified, normal-size frames included,
     * and also when no frame is found. The whole extended state is compared with ICONIFIED, so a
     * frame that is both iconified and maximized counts as true.
     */
    public static boolean isMaximizedWindow(Component control)
    {
        if (control == null)
        {
            return false;
        }
        else if (!control.isShowing())
        {
            return false;
        }
        else
        {
            Frame parentFrame = JOptionPane.getFrameForComponent(control);
            return !(parentFrame != null && parentFrame.getExtendedState() == Frame.ICONIFIED);
        }
    }

    /**
     * While a dialog has focus its owner frame is not active, so components inside a dialog fall
     * through to the parent walk below.
     */
    public static boolean isWindowActive(Component component)
    {
        if (component == null)
        {
            return false;
        }
        else
        {
            Frame frame = JOptionPane.getFrameForComponent(component);
            if (frame != null && frame.isActive())
            {
                JInternalFrame internalFrame = getInternalFrame(component);
                // Inside a desktop pane an active frame is not enough; the enclosing internal
                // frame must also be selected.
                if (internalFrame == null || internalFrame.isSelected())
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                // The walk starts from the parent, so the component itself is never tested as a
                // Dialog. The first Dialog found decides the result.
                while ((component = component.getParent()) != null)
                {
                    if (component instanceof Dialog)
                    {
                        Dialog dialog = (Dialog) component;
                        return dialog.isActive();
                    }
                }
                return false;
            }
        }
    }

    /**
     * Returns the nearest JInternalFrame at or above the component, or null. The component must
     * not be null.
     */
    public static JInternalFrame getInternalFrame(Component component)
    {
        if (component instanceof JInternalFrame)
        {
            return (JInternalFrame) component;
        }
        else
        {
            Container container = component.getParent();
            return container != null ? getInternalFrame(container) : null;
        }
    }

    /**
     * Maps the slider range 9..36 linearly onto startPos..endPos: 9 gives startPos and 36 gives
     * endPos, while values outside the range extrapolate. With startPos 9 and endPos 36, slider 12
     * gives 3 * 1 + 9 = 12.
     */
    public static double linearScale(double startPos, double endPos, double sliderPos)
    {
        final int SMALL_MARGIN = 9;
        final int LARGE_MARGIN = 36;

        double factor = 1;
        try
        {
            factor = (sliderPos - SMALL_MARGIN) * ((endPos - startPos) / (LARGE_MARGIN - SMALL_MARGIN)) + startPos;
        }
        catch (Throwable exception)
        {
            ErrorReporter.report(exception, SwingUtils2.class, "CVSUtils.getLinearScale() - ");
        }

        return factor;
    }

    public static int scaleSize(int in_value, int in_factor)
    {
        int out_size = 0;

        if (in_value == 0)
        {
            out_size = 0;
        }
        else
        {
            // Works out to value * factor / 12, rounded, so factor 12 keeps the size. Example:
            // value 16 at factor 18 gives 9 * 36 / 27 + 12 = 24.
            out_size = (int) Math.round(linearScale(9.0 * in_value / 12.0, 36.0 * in_value / 12.0, in_factor));
        }

        return out_size;
    }

    public static Dimension scaleDimension(Dimension in_value, int in_factor)
    {
        if (in_value == null)
        {
            return null;
        }
        else
        {
            // Factor 12 returns the same instance, not a copy. Any other factor builds a new
            // Dimension.
            if (in_factor == 12)
            {
                return in_value;
            }

            Dimension out_size = null;
            int width = scaleSize(in_value.width, in_factor);
            int height = scaleSize(in_value.height, in_factor);
            out_size = new Dimension(width, height);
            return out_size;
        }
    }

    public static void applyFontToMenu(JPopupMenu popupMenu, Font font)
    {
        if (popupMenu == null)
        {
            return;
        }
        if (font == null)
        {
            return;
        }
        popupMenu.setFont(font);
        Component[] components = popupMenu.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Component comp = components[i];
            // Only JMenuItem subtypes get the font; separators and other children keep theirs.
            if (comp instanceof CVS.ComponentsV2.ScrollingMenu)
            {
                applyFontToScrollableMenu((CVS.ComponentsV2.ScrollingMenu) comp, font);
            }
            if (comp instanceof JMenu)
            {
                applyFontToMenuTree((JMenu) components[i], font);
            }
            else if (comp instanceof JMenuItem)
            {
                comp.setFont(font);
            }
        }
    }

    public static void applyFontToMenuTree(JMenu menu, Font font)
    {
        if (menu == null)
        {
            return;
        }
        if (font == null)
        {
            return;
        }
        menu.setFont(font);
        for (int i = 0; i < menu.getItemCount(); i++)
        {
            JMenuItem item = menu.getItem(i);
            // JMenu.getItem returns null for separators and other children that are not items.
            if (item == null)
            {
                continue;
            }
            if (item instanceof CVS.ComponentsV2.ScrollingMenu)
            {
                applyFontToScrollableMenu((CVS.ComponentsV2.ScrollingMenu) item, font);
            }
            else if (item instanceof JMenu)
            {
                applyFontToMenuTree((JMenu) item, font);
            }
            else
            {
                item.setFont(font);
            }
        }
    }

    public static void applyFontToScrollableMenu(final CVS.ComponentsV2.ScrollingMenu menu, final Font font)
    {
        if (menu == null)
        {
            return;
        }
        if (font == null)
        {
            return;
        }
        try
        {
            menu.setFont(font);
            // Children are gathered before removeAll empties the menu. They are re-added after
            // initScrolling so the new visible count applies, and finishScrolling comes last.
            ArrayList<Component> children = new ArrayList<Component>(1);

            for (int i = 0; i < menu.getMenuComponentCount(); i++)
            {
                Component comp = menu.getMenuComponent(i);
                if (comp != null)
                {
                    comp.setFont(font);
                    children.add(comp);
                }
            }

            menu.removeAll();
            int availableHeight = ScreenHelper.getInstance().getUsableBounds(menu.getGraphicsConfiguration()).height;
            final int topOffset = 20;
            int stepSize = 22;
            availableHeight -= topOffset;
            // Visible item count is (usable screen height - 20) / max(font line height, 22),
            // rounded. Example: 1080 usable pixels and a 15-pixel font give 1060 / 22 = 48.2, so
            // 48 items.
            int newItemSize = Math.round((float) availableHeight / Math.max(CVS.ComponentsV2.FallbackFont.getMetrics(font).getHeight(), stepSize));
            menu.initScrolling(false, newItemSize);
            for (int i = 0; i < children.size(); i++)
            {
                Component comp = children.get(i);
                if (comp != null)
                {
                    if (comp instanceof CVS.ComponentsV2.ScrollingMenu)
                    {
                        applyFontToScrollableMenu((CVS.ComponentsV2.ScrollingMenu) comp, font);
                    }
                    else if (comp instanceof JMenu)
                    {
                        applyFontToMenuTree((JMenu) comp, font);
                    }
                    menu.add(comp);
                }
            }
            menu.finishScrolling();
        }
        catch (Throwable err)
        {
            // A failure after removeAll leaves the menu holding only the children re-added so far.
            ErrorReporter.report(err, SwingUtils2.class, "Update font for scrollable menu");
        }
    }

    /**
     * Adds k to the root and every descendant present now; components added later do not get it.
     * Calling this twice registers the listener twice on each component.
     */
    public static void addKeyListenerRecursively(final Component c, final KeyListener k)
    {
        if (c == null)
        {
            return;
        }
        c.addKeyListener(k);
        try
        {
            if (c instanceof Container)
            {
                Component[] children = ((Container) c).getComponents();
                for (int i = 0; i < children.length; i++)
                {
                    addKeyListenerRecursively(children[i], k);
                }
            }
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, SwingUtils2.class, "registerKeyListenerRecursively");
        }
    }

    /**
     * Walks the current subtree the same way addKeyListenerRecursively does.
     */
    public static void removeKeyListenerRecursively(final Component c, final KeyListener k)
    {
        if (c == null)
        {
            return;
        }
        c.removeKeyListener(k);
        try
        {
            if (c instanceof Container)
            {
                Component[] children = ((Container) c).getComponents();
                for (int i = 0; i < children.length; i++)
                {
                    removeKeyListenerRecursively(children[i], k);
                }
            }
        }
        catch (Throwable err)
        {
            ErrorReporter.report(err, SwingUtils2.class, "unregisterKeyListenerRecursively");
        }
    }

    /**
     * Sizes are read with a null observer, so the image must already be loaded. An unknown size is
     * -1, which BufferedImage rejects. The source must not be null.
     */
    public static ImageIcon flipIconHorizontally(ImageIcon source)
    {
        Image sourceImg = source.getImage();
        double scaleX = 1.0;
        double scaleY = 1.0;
        AffineTransform tx = AffineTransform.getScaleInstance(scaleX, scaleY);
        tx.scale(-1, 1);
        // Maps x to width - x, which keeps the result inside 0..width. For width 16 the leftmost
        // column lands in the rightmost.
        tx.translate(-sourceImg.getWidth(null), 0);
        AffineTransformOp op = new AffineTransformOp(tx,
                AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        BufferedImage image = new BufferedImage(
                        sourceImg.getWidth(null),
                        sourceImg.getHeight(null),
                        BufferedImage.TYPE_INT_ARGB
        );
        Graphics g = image.createGraphics();
        // paint the Icon to the BufferedImage.
        source.paintIcon(null, g, 0, 0);
        g.dispose();
        image = op.filter(image, null);
        return new ImageIcon(image);
    }

    public static void fitPreferredSize(CVS.ComponentsV2.PageTabbedPane pane)
    {
        if (pane == null)
        {
            return;
        }
        else
        {
            // The header allowance is the font line height plus 25. Example: header 40, preferred
            // size 400x300 and largest page 500x200 give content 400x260, which grows to 500x260,
            // so the result is 500x300. The size only ever grows.
            int headerHeight = CVS.ComponentsV2.FallbackFont.getMetrics(pane.getFont()).getHeight() + 25;
            Dimension newPrefSize = pane.getPreferredSize();
            Dimension contentSize = new Dimension(newPrefSize.width, newPrefSize.height - headerHeight);
            for (int i = 0; i < pane.getTabCount(); i++)
            {
                Component child = pane.getComponentAt(i);
                if (child == null)
                {
                    continue;
                }
                Dimension tabSize = child.getPreferredSize();
                contentSize = unionDimensions(contentSize, tabSize);
            }

            newPrefSize.width = contentSize.width;
            newPrefSize.height = contentSize.height + headerHeight;
            pane.setPreferredSize(newPrefSize);
            pane.revalidate();
        }
    }

    /**
     * Mutates and returns size1. If either argument is null, size1 comes back unchanged.
     */
    private static Dimension unionDimensions(Dimension size1, Dimension size2)
    {
        if (size1 == null || size2 == null)
        {
            return size1;
        }
        if (size2.width > size1.width)
        {
            size1.width = size2.width;
        }
        if (size2.height > size1.height)
        {
            size1.height = size2.height;
        }
        return size1;
    }
}
