/*
 * Lets a development or test build choose which login frame version LoginFlowController uses,
 * through five radio buttons V1 to V5 shown under a bold title. The constructor builds the buttons
 * with createVersionPanel, with V2 selected, and then lays them out. loadConfig selects the button
 * matching the controller's current version, and saveConfig sets the controller's version from the
 * selected button. Both return at once unless ProductConfig.isDevelOrTest() is true. updateFonts
 * only records the font on this pane.
 */
package CVS.hub.testsettings;

import CVS.ProductConfig;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.auth3.LoginFlowController;
import CVS.auth3.LoginVersion;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class LoginVersionPane extends ComponentPanel {
    /**
     * Panel holding the title and buttons. initPanel creates it and layoutPanel adds it, so
     * initPanel must run first.
     */
    private ComponentPanel versionPanel;
    private RadioButton v1Button;
    private RadioButton v2Button;
    private RadioButton v3Button;
    private RadioButton v4Button;
    private RadioButton v5Button;

    //----------------------------------------------------------------------------------------------
    public LoginVersionPane() {

        initPanel();
        layoutPanel();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void dispose() {

        // Returns without releasing anything when canClose() reports true. Otherwise the base
        // class is disposed before the buttons and the inner panel.
        if (canClose())
            return;
        super.dispose();

        // One try covers every release step, so the first failure is reported under "Release" and
        // the later steps are skipped.
        try {

            if (v1Button != null)
                v1Button.dispose();

            if (v2Button != null)
                v2Button.dispose();

            if (v3Button != null)
                v3Button.dispose();

            if (v4Button != null)
                v4Button.dispose();

            if (v5Button != null)
                v5Button.dispose();

            if (versionPanel != null)
                versionPanel.dispose();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Release");
        }
    }

    //----------------------------------------------------------------------------------------------
    private void initPanel() {

        versionPanel = createVersionPanel();
    }

    //----------------------------------------------------------------------------------------------
    private ComponentPanel createVersionPanel() {

        ComponentPanel panelr = new ComponentPanel();

        try {

            v1Button = new RadioButton("login_v1", "V1 (legacy)");
            v2Button = new RadioButton("login_v2", "V2 (default)");
            v3Button = new RadioButton("login_v3", "V3 (JX embeded small)");
            v4Button = new RadioButton("login_v4", "V4 (JX embeded large)");
            v5Button = new RadioButton("login_v5", "V5 (OS browser)");

            // All five buttons share one RadioGroup. V2 is preselected so that a choice is shown
            // before loadConfig runs, or if it never runs.
            RadioGroup radioGroup = new RadioGroup();
            radioGroup.addRadio(v1Button);
            radioGroup.addRadio(v2Button);
            radioGroup.addRadio(v3Button);
            radioGroup.addRadio(v4Button);
            radioGroup.addRadio(v5Button);
            v2Button.setSelected(true);

            AutoSizeLabel titleLabel = new AutoSizeLabel("Login frame version: ");
            Font boldenFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            titleLabel.setFont(boldenFont);

            // Two rows of three cells, filled row by row: the title, V1 and V2 on the first row,
            // then V3, V4 and V5 on the second.
            panelr.setLayout(new GridLayout(2, 3));
            panelr.add(titleLabel);
            panelr.add(v1Button);
            panelr.add(v2Button);
            panelr.add(v3Button);
            panelr.add(v4Button);
            panelr.add(v5Button);

            panelr.setHeight2(40);

        } catch (Throwable t) {
            // The failure is reported and the panel is still returned, holding whatever was added
            // before it.
            ErrorReporter.report(t, getClass(), "Test - select the login frame version");
        }

        return panelr;
    }

    //----------------------------------------------------------------------------------------------
    private void layoutPanel() {

        try {

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(versionPanel);
            // A 10-pixel gap under the buttons, then glue so that extra height falls below the
            // content.
            add(Box.createVerticalStrut(10));
            add(Box.createVerticalGlue());
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "build hub test settings pane");
        }
    }

    //----------------------------------------------------------------------------------------------
    public void loadConfig() {

        // check builder
        if (!ProductConfig.isDevelOrTest())
            return;

        try {
            // get the current version
            LoginVersion versionr = LoginFlowController.getInstance().getVersion();
            // check and select this version
            if (versionr == LoginVersion.V1)
                v1Button.setSelected(true);
            else if (versionr == LoginVersion.V2)
                v2Button.setSelected(true);
            else if (versionr == LoginVersion.V3)
                v3Button.setSelected(true);
            else if (versionr == LoginVersion.V4)
                v4Button.setSelected(true);
            else if (versionr == LoginVersion.V5)
                v5Button.setSelected(true);
        } catch (Throwable t) {
            // Any failure is reported rather than thrown to the caller.
            ErrorReporter.report(t, getClass(), "Loading login testing config");
        }
    }

    //----------------------------------------------------------------------------------------------
    public void saveConfig() {

        try {

            // check builder
            if (!ProductConfig.isDevelOrTest())
                return;

            // detect and resolve the version
            if (v1Button.isSelected())
                LoginFlowController.getInstance().setVersion(LoginVersion.V1);
            else if (v2Button.isSelected())
                LoginFlowController.getInstance().setVersion(LoginVersion.V2);
            else if (v3Button.isSelected())
                LoginFlowController.getInstance().setVersion(LoginVersion.V3);
            else if (v4Button.isSelected())
                LoginFlowController.getInstance().setVersion(LoginVersion.V4);
            else if (v5Button.isSelected())
                LoginFlowController.getInstance().setVersion(LoginVersion.V5);
        }

        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "save the login testing config");
        }
    }

    //----------------------------------------------------------------------------------------------
    public void updateFonts(Font font) {
        // Returns on canClose(), a null font or the same Font instance. Otherwise only this pane's
        // own font is set, and no child component is refonted here.
        if (canClose() || font == null) return;
        if (getFont() == font) return;

        // store font
        setFont(font);
    }
}
