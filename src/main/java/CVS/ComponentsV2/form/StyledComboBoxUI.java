/*
 * Combo box UI that makes the combo, its list and any JComponent editor transparent and paints no
 * value background. The current value is drawn through the combo's renderer inside the padding and
 * one pixel in from top and bottom. The arrow is an ArrowButton with a recoloured down icon, and
 * the popup uses a left-aligned list. updateFont rescales the arrow icon, but only once the arrow
 * button has been created.
 */
package CVS.ComponentsV2.form;

import CVS.IconLoader;
import CVS.ComponentsV2.UiProperties;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class StyledComboBoxUI extends BasicComboBoxUI
{

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        comboBox.setRequestFocusEnabled(true);
        // Border and opacity are cleared after the superclass install, which would otherwise set
        // its own.
        comboBox.setBorder(null);
        comboBox.setOpaque(false);
        listBox.setOpaque(false);

    }

    @Override
    protected ComboPopup createPopup()
    {
        return new StyledComboPopup(comboBox);
    }

    @Override
    protected void configureEditor()
    {
        // Editors that are not JComponents are left unchanged.
        if(this.editor instanceof JComponent)
        {
            ((JComponent)editor).setOpaque(false);
        }
    }

    /**
     * Empty, so nothing is painted behind the value and the transparent combo shows what lies
     * beneath.
     */
    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
    {

    }

    @Override
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
    {
        final ListCellRenderer renderer=comboBox.getRenderer();
        // Index -1 with no selection and no focus asks the renderer for the value shown in the
        // closed combo.
        final Component renderComponent=renderer.getListCellRendererComponent(listBox,comboBox.getSelectedItem(),-1,false,false);
        renderComponent.setFont(comboBox.getFont());
        if(comboBox.isEnabled())
        {
            renderComponent.setForeground(comboBox.getForeground());
        }
        else
        {
            // When disabled, the colour comes from the ComboBox.disabledForeground property, with
            // null as the fallback.
            renderComponent.setForeground(UiProperties.getUiProperty(comboBox,this,"ComboBox.disabledForeground",(Color)null));
        }
        // JPanel renderers are validated before painting so their children are laid out.
        boolean flag=renderComponent instanceof JPanel;
        int x=bounds.x;
        int y=bounds.y;
        int w=bounds.width;
        int h=bounds.height;
        // Padding shrinks the area; bounds 0,0,100,20 with padding 2 on each side give 2,2,96,16,
        // then painting at y 3 with height 14.
        if (padding != null)
        {
            x = bounds.x + padding.left;
            y = bounds.y + padding.top;
            w = bounds.width - (padding.left + padding.right);
            h = bounds.height - (padding.top + padding.bottom);
        }
        currentValuePane.paintComponent(g, renderComponent, comboBox, x, y+1, w, h-2, flag);
    }


    @Override
    protected JButton createArrowButton()
    {
        // This unscaled icon is used until updateFont replaces it with one sized for the font.
        final ImageIcon icon= ImageTools.colorizeIcon(IconLoader.loadIcon("down_small"), GlowIconButton.ICON_COLOR);
        final IconButton button=new ArrowButton("arrow icon",icon);
        button.setIcon(icon);
        button.setName("ComboBox.arrowButton");
        return button;
    }

    @Override
    public void configureArrowButton()
    {
        // Runs after the superclass setup so the empty border and transparency are not overwritten
        // by it.
        super.configureArrowButton();
        if(arrowButton==null)
        {
            return;
        }
        arrowButton.setBorder(new EmptyBorder(0,0,0,0));
        arrowButton.setBorderPainted(false);
        arrowButton.setOpaque(false);
        arrowButton.setContentAreaFilled(false);
    }

    public void updateFont(Font font)
    {
        // Before the arrow button exists this does nothing, and the font is not kept for later.
        if(arrowButton==null)
        {
            return;
        }
        arrowButton.setFont(font);
        // The arrow side comes from linearScale between 18 and 30 on the font size.
        final ImageIcon icon= ImageTools.colorizeIcon(IconLoader.loadIconScaled("down_small",(int)SwingUtils2.linearScale(18.0,30.0,font.getSize())), GlowIconButton.ICON_COLOR);
        arrowButton.setIcon(icon);
    }
}
