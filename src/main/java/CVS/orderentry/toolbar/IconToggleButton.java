/*
 * Gradient button that shows its large icon while selected and its small one otherwise, and starts
 * unselected with the small icon.
 */
package CVS.orderentry.toolbar;

import CVS.ComponentsV2.toolbar.GradientButton;

import java.util.Objects;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
class IconToggleButton
    extends GradientButton
{
    public IconToggleButton(OrderEntryToolbar toolbar,String text,ImageIcon smallIcon,ImageIcon largeIcon) {
        super(text);
        this.toolbar=Objects.requireNonNull(toolbar);
        this.smallIcon=smallIcon;
        this.largeIcon=largeIcon;
        setIcon(smallIcon);
    }

    @Override
    public void setSelectedNoNotify(boolean b) {
        // The icon is swapped before the superclass call, and both setters do the same, so
        // whichever path changes the selection leaves icon and state in step.
        if(b) {
            setIcon(largeIcon);
        } else {
            setIcon(smallIcon);
        }
        super.setSelectedNoNotify(b);
    }

    @Override
    public void setSelected2(boolean b) {
        if(b) {
            setIcon(largeIcon);
        } else {
            setIcon(smallIcon);
        }
        super.setSelected2(b);
    }

    private ImageIcon smallIcon;
    private ImageIcon largeIcon;
    final OrderEntryToolbar toolbar;
}
