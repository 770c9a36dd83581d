/*
 * Holds the install and uninstall buttons in a GridBagLayout between two transparent filler
 * panels. Both buttons fire their action names, "install" and "uninstall", to one shared
 * StringActionListener. Uninstall starts disabled, and the owner enables or disables it through
 * setUninstallEnabled as the selection changes. Button size follows the font size and is
 * recomputed on each setFont call.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.algo.ui2.Translations;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Displays algo installing controls
 */
public class InstallButtonsPanel extends TransparentPanel {

    private final ComponentButton installButton;
    private final ComponentButton uninstallButton;

    /**
     * Creates a new instance
     *
     * @param l listener to invoke when a selection is made on any button
     */
    public InstallButtonsPanel(StringActionListener l) {
        // The constructor argument is the action name the shared listener receives. The visible
        // text is translated separately.
        installButton = new ComponentButton("install");
        installButton.setText(Translations.translate("install"));
        uninstallButton = new ComponentButton("uninstall");
        uninstallButton.setText(Translations.translate("uninstall"));
        buildLayout();

        installButton.setUI(StyledButtonUI.createRegular());
        installButton.addFireListener(l);

        uninstallButton.setUI(StyledButtonUI.createRegular());
        uninstallButton.addFireListener(l);
        // Starts disabled because no algo is selected when the panel is created.
        uninstallButton.setEnabled(false);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        installButton.dispose();
        uninstallButton.dispose();
        super.destroy();
    }

    /**
     * With gridy left RELATIVE, a component given a gridx goes below the last component already in
     * that column. That places the full-width filler in row 0, both buttons in row 1 and the
     * remaining filler in row 2.
     */
    private void buildLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        TransparentPanel topPanel = new TransparentPanel();
        TransparentPanel bottomPanel = new TransparentPanel();

        // control the weight of top and bottom filler panel
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 2;
        gc.gridx = 0;
        // The filler above the buttons gets 0.3 of the extra height and the one below gets 0.6,
        // which pushes the buttons toward the upper part.
        gc.weighty = 0.3;
        gc.weightx = 1;
        add(bottomPanel, gc);

        // make the row with the buttons just high enough for them
        gc.fill = GridBagConstraints.NONE;
        gc.gridwidth = 1;
        gc.insets.left = 0;
        gc.insets.right = 0;
        gc.insets.top = 4;
        gc.insets.bottom = 4;
        // SOUTHEAST and SOUTHWEST anchors pull the two buttons toward each other at the column
        // boundary, separated by the 8-pixel left inset on uninstall.
        gc.anchor = GridBagConstraints.SOUTHEAST;
        add(installButton, gc);

        gc.insets.left = 8;
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.SOUTHWEST;
        add(uninstallButton, gc);

        // assign the rest to top filler
        gc.gridx = 0;
        gc.fill = GridBagConstraints.VERTICAL;
        gc.weighty = 0.6;
        gc.anchor = GridBagConstraints.CENTER;
        add(topPanel, gc);
    }

    /**
     * Enables or disables the uninstall button
     *
     * @param x if true, uninstall button is enabled
     */
    public void setUninstallEnabled(boolean x) {
        uninstallButton.setEnabled(x);
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // installButton is null if setFont runs during the superclass constructor, so sizing waits
        // until the buttons exist.
        if (installButton == null) {
            return;
        }
        Font ui = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
        installButton.setFont(ui);
        uninstallButton.setFont(ui);
        // Width and height come from the font size through linearScale with the 190-240 and 32-50
        // bounds. Minimum and preferred sizes are both set so GridBagLayout does not shrink the
        // buttons.
        int w = (int) SwingUtils2.linearScale(190.0, 240.0, f.getSize());
        int h = (int) SwingUtils2.linearScale(32.0, 50.0, f.getSize());
        Dimension d = new Dimension(w, h);
        installButton.setMinimumSize(d);
        installButton.setPreferredSize(d);
        uninstallButton.setMinimumSize(d);
        uninstallButton.setPreferredSize(d);
    }
}
