/*
 * Shows an "OpenGL" label with three mutually exclusive radio buttons (Enable, Disable and
 * Default) in one row at the top of the pane. The constructor selects the button matching the
 * stored OpenGL setting of the given OSSettings and registers the supplied listener on every
 * button; dispose removes it again. Each button's action command is the same string that is stored
 * as the setting, so a listener can write the command straight back into the settings.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.settings.OSSettings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class OpenGlOptionsPane extends TransparentPanel {

    private final JRadioButton defaultButton;
    private final JRadioButton enableButton;
    private final JRadioButton disableButton;
    private final ActionListener listener;

    private final JLabel titleLabel;

    public OpenGlOptionsPane(OSSettings setting, ActionListener listener) {
        this.listener = listener;

        disableButton = new JRadioButton(Messages.getMessage("General", "id_disable"));
        disableButton.setActionCommand("disable open gl");
        defaultButton = new JRadioButton(Messages.getMessage("General", "id_default"));
        defaultButton.setActionCommand("default open gl");
        enableButton = new JRadioButton(Messages.getMessage("General", "id_enable"));
        enableButton.setActionCommand("enable open gl");

        // Grouping the buttons makes selecting one clear the others.
        final ButtonGroup group = new ButtonGroup();
        group.add(defaultButton);
        group.add(disableButton);
        group.add(enableButton);

        titleLabel = new JLabel("OpenGL");

        layoutComponents();

        // Only the exact strings "enable open gl" and "disable open gl" pick their buttons; any
        // other stored value selects Default.
        final String openGL = setting.getOpenGlSetting();
        if (openGL.equals("enable open gl")) {
            enableButton.setSelected(true);
        } else if (openGL.equals("disable open gl")) {
            disableButton.setSelected(true);
        } else {
            defaultButton.setSelected(true);
        }

        defaultButton.addActionListener(listener);
        enableButton.addActionListener(listener);
        disableButton.addActionListener(listener);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        defaultButton.removeActionListener(listener);
        enableButton.removeActionListener(listener);
        disableButton.removeActionListener(listener);
        super.dispose();
    }

    /**
     * Fonts come from the overridden getFont, so the factory's plain default font is used whenever
     * it exists. Placing the row in the BorderLayout NORTH slot keeps it at its preferred height
     * at the top instead of stretching it.
     */
    private void layoutComponents() {
        final Font font = getFont();
        titleLabel.setFont(font);
        disableButton.setFont(font);
        enableButton.setFont(font);
        defaultButton.setFont(font);

        final JPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(titleLabel);
        panel.add(Box.createHorizontalStrut(2));
        panel.add(enableButton);
        panel.add(Box.createHorizontalStrut(2));
        panel.add(disableButton);
        panel.add(Box.createHorizontalStrut(2));
        panel.add(defaultButton);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }

    /**
     * Returns the factory's plain default font, falling back to the inherited font only when the
     * factory gives null.
     */
    @Override
    public Font getFont() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font == null) {
            return super.getFont();
        }
        return font;
    }

    public JRadioButton getDefaultButton() {
        return defaultButton;
    }

    public JRadioButton getEnableButton() {
        return enableButton;
    }

    public JRadioButton getDisableButton() {
        return disableButton;
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

}
