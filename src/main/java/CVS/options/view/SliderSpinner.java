/*
 * Combines a BubbleSlider with minus and plus buttons on either side, each of which moves the
 * slider value by one. The GridBag layout gives the slider all the spare width while the buttons
 * keep their own size. setFont passes the font to all three parts and scales the buttons and icons
 * from it. applyTheme recolours the buttons and icons and forwards the theme to the slider.
 * updateIcons reads the accent colour set by applyTheme, so icons rebuilt after a font change keep
 * the theme colour.
 */
package CVS.options.view;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.look.settings.LookSettings;
import CVS.util.ColorUtil;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class SliderSpinner extends TransparentPanel {
    private final BubbleSlider slider;
    private final ComponentButton increaseButton;
    private final ComponentButton decreaseButton;
    private Color accentColor = LookSettings.DARK_BLUE;

    public SliderSpinner(int min, int max, int defaultValue) {
        super();
        slider = new BubbleSlider(min, max, defaultValue);

        increaseButton = new ComponentButton("increase");
        decreaseButton = new ComponentButton("decrease");

        // These untinted icons stay until setFont or applyTheme replaces them through updateIcons.
        increaseButton.setIcon(IconLoader.loadIconScaled("plus_small", 25f));
        decreaseButton.setIcon(IconLoader.loadIconScaled("minus_small", 25f));

        increaseButton.setBackground(Color.WHITE);
        decreaseButton.setBackground(Color.WHITE);

        // The default JSlider model keeps the value within its minimum and maximum, so pressing a
        // button at either end leaves the value unchanged.
        increaseButton.addFireListener(event -> slider.setValue(slider.getValue() + 1));
        decreaseButton.addFireListener(event -> slider.setValue(slider.getValue() - 1));

        increaseButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));



        layoutComponents();
    }

    @Override
    public void dispose() {
        if(canClose()) { return; }


        increaseButton.dispose();
        decreaseButton.dispose();

        super.dispose();
    }

    private void layoutComponents() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        
        // The constraints object is reused: the decrease button gets a 1 pixel right gap, and the
        // fill and weight set next are reset before the increase button is added.
        constraints.insets = new Insets(0, 0, 0, 1);
        add(decreaseButton, constraints);

        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(slider, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        add(increaseButton, constraints);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);

        // The buttons are still null if setFont is called during superclass construction, so only
        // the panel font is set then.
        if(decreaseButton == null) { return; }

        decreaseButton.setFont(font);
        increaseButton.setFont(font);

        slider.setFont(font);
        updateIcons();

        // The buttons stay square, with their side derived from the font size through
        // SwingUtils2.linearScale.
        int size = (int) SwingUtils2.linearScale(16, 40, font.getSize());
        Dimension buttonSize = new Dimension(size, size);
        increaseButton.setPreferredSize(buttonSize);
        decreaseButton.setPreferredSize(buttonSize);
    }

    private void updateIcons() {
        // Icons are reloaded at a size derived from the current font and then tinted with
        // accentColor, so both font and theme changes end up here.
        int fontSize = (int) SwingUtils2.linearScale(10, 30, this.getFont().getSize());
        ImageIcon plusIcon1 = IconLoader.loadIconScaled("plus_small", fontSize);
        ImageIcon minusIcon1 = IconLoader.loadIconScaled( "minus_small", fontSize);

        plusIcon1 = ImageTools.colorizeIcon(plusIcon1, accentColor);
        minusIcon1 = ImageTools.colorizeIcon(minusIcon1, accentColor);

        increaseButton.setIcon(plusIcon1);
        decreaseButton.setIcon(minusIcon1);
    }


    public BubbleSlider getSlider() {
        return slider;
    }

    public void applyTheme(LookSettings theme) {

        Color bg = theme.getColor("background");


        increaseButton.setBackground(bg);
        decreaseButton.setBackground(bg);

        accentColor = theme.getColor("background accent color");
        // Falls back to the contrast colour when the accent exactly equals the background, so the
        // tinted icons remain visible.
        if (bg.equals(accentColor)) {
            accentColor = ColorUtil.contrastColor(accentColor);
        }
        increaseButton.setForeground(accentColor);
        decreaseButton.setForeground(accentColor);

        slider.applyTheme(theme);
        // Runs after accentColor is reassigned above, so the rebuilt icons take the new theme
        // accent.
        updateIcons();
    }


}
