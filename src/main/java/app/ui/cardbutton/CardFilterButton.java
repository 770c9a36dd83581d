/*
 * Shows a filter icon that turns red while a filter is applied and otherwise takes the button
 * color. The icon is rebuilt on resize through FilterButtonListener, on color change, and on
 * setFilterApplied. getIcon returns the cached tinted icon instead of one stored through setIcon.
 */
package app.ui.cardbutton;

import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ImageTools;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class CardFilterButton extends CardButton {

    private final FilterButtonListener listener;

    private final Color filterColor;
    private boolean filterApplied = false;
    private ImageIcon filterIcon;

    public CardFilterButton(String title) {

        super(title);

        this.filterColor = Color.RED;

        this.listener = new FilterButtonListener(this);
        addComponentListener(listener);

        // translation
        setToolTipText(Messages.getMessage("News", "id_filter_news"));

    }

    @Override
    public void dispose() {

        super.dispose();

        // The resize listener is detached after the base class has disposed.
        removeComponentListener(listener);

    }

    public void setFilterApplied(boolean filterApplied) {

        this.filterApplied = filterApplied;

        updateIcon();

    }

    @Override
    void applyColor(Color color) {

        super.applyColor(color);

        updateIcon();

    }

    final void updateIcon() {
    
        // The icon is loaded at the current preferred width each time, which is why a resize has
        // to trigger this method.
        ImageIcon icon = IconLoader.loadIconScaled("applied filter", getPreferredSize().width);
        Color color = getColor() != null ? getColor() : Color.WHITE;
        this.filterIcon = ImageTools.colorizeIcon(icon, filterApplied ? filterColor : color);
        revalidate();
        repaint();

    }

    @Override
    public Icon getIcon() {

        // If updateIcon has not produced an icon yet, this falls back to whatever icon the
        // superclass holds.
        return this.filterIcon != null ? filterIcon : super.getIcon();

    }

}
