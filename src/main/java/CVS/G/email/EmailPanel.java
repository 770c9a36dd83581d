/*
 * Stacks two bordered sections, the default email row and the SMTP server settings, and keeps one
 * of them active at a time. The constructor creates both sections and their Element2 headers,
 * restores the active one from the 'Use the default email' property, then lays them out
 * vertically. selectButton switches the active section, writes the property and enables only that
 * section's controls. apply forwards to the default row, while setConfig hands an SmtpConfig to
 * the SMTP section.
 */
package CVS.G.email;

import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.shapes.Element2;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class EmailPanel extends ComponentPanel {

    private SmtpConfigPanel smtpPanel;
    private DefaultEmailPanel defaultPanel;

    private Element2 defaultButton;
    private Element2 smtpButton;

    /**
     * Shared with DefaultEmailPanel, which writes the recipient keys; this class reads and writes
     * 'Use the default email'.
     */
    private final PropertyContainer settings;

    /**
     * Property panel for selecting email settings
     *
     * @param font     The font used for text and buttons
     * @param settings The settings used for email properties
     */
    public EmailPanel(GeneralSettings o, PropertyContainer settings, Font font) {
        this.settings = settings;
        // initialize must run before buildLayout, because buildContent sets borders on the panels
        // and headers created there.
        initialize(font, o);
        buildLayout();
    }

    private void initialize(Font font, GeneralSettings o) {
        try {
            defaultButton = new Element2(this, Messages.getMessage("Properties",
                    "id_default_email"), "Default email button");
            smtpButton = new Element2(this, Messages.getMessage("Properties",
                    "id_smtp_server"), "SMTP server button");
            // The SMTP section is built on the shared SmtpConfig singleton.
            smtpPanel = new SmtpConfigPanel(font, SmtpConfig.getInstance());
            defaultPanel = new DefaultEmailPanel(o, settings);

            // Each header listens for mouse events on its own section; destroy removes these
            // listeners again.
            smtpPanel.addMouseListener(smtpButton);
            defaultPanel.addMouseListener(defaultButton);

            // Runs inside the try, so a missing or non-Boolean property is reported rather than
            // thrown out of the constructor.
            restoreSelection();
        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Email Panel - Initialize");
        }

    }

    @Override
    public void destroy() {
        // Cleanup runs only when canClose() returns false.
        boolean closing = canClose();

        if (closing) {
            return;
        }

        super.destroy();

        // Listeners come off before each child is destroyed and nulled. The null checks make a
        // second destroy do nothing for the children.
        if (smtpPanel != null) {
            smtpPanel.removeMouseListener(smtpButton);
            smtpPanel.destroy();
            smtpPanel = null;
        }

        if (defaultPanel != null) {
            defaultPanel.removeMouseListener(defaultButton);
            defaultPanel.destroy();
            defaultPanel = null;
        }

        smtpButton = null;
        defaultButton = null;
    }

    /**
     * Restores the selected email service
     */
    private void restoreSelection() {
        // The stored flag decides which header shows as selected and which section's controls are
        // enabled.
        if (((Boolean) settings.getProperty("Use the default email").getValue()).booleanValue()) {
            defaultButton.getSelectionButton().setSelected(true);
            showDefaultPanel();
        } else {
            smtpButton.getSelectionButton().setSelected(true);
            showSmtpPanel();
        }
    }

    private void buildLayout() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        buildContent();
    }

    private void buildContent() {

        try {
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // The Element2 headers serve as the sections' borders, which is why selectButton
            // repaints the sections after a change.
            defaultPanel.setBorder(defaultButton);
            smtpPanel.setBorder(smtpButton);

            this.add(Box.createVerticalStrut(10));
            this.add(defaultPanel);
            this.add(Box.createVerticalStrut(10));
            this.add(smtpPanel);

            this.add(Box.createHorizontalGlue());
        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Email Panel - Build content");
        }

    }

    private void showDefaultPanel() {
        // Disabling first and then enabling leaves only the chosen section editable.
        smtpPanel.disableComponents();
        defaultPanel.enableComponents();
    }

    private void showSmtpPanel() {
        defaultPanel.disableComponents();
        smtpPanel.enableComponents();
    }

    public void setConfig(SmtpConfig smtpConfig) {
        // apply() covers only the default row; SMTP values reach a config only through this call.
        smtpPanel.saveConfig(smtpConfig);
    }

    public void apply() {
        defaultPanel.apply();
    }

    @Override
    public Font getFont() {
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }

    /**
     * Updates the selection to the configuration chosen in the GUI.
     */
    public void selectButton(String button, boolean selected) {

        try {
            // Button names are the commands given to the Element2 constructors. The radios are set
            // from the inverted flag: selectButton("Default email button", false) selects the
            // default header, clears the SMTP one and stores true. The property write and the
            // section switch happen whatever 'selected' is.
            if (button.equals("Default email button")) {
                defaultButton.getSelectionButton().setSelected(!selected);
                smtpButton.getSelectionButton().setSelected(selected);
                settings.getProperty("Use the default email").setValue(Boolean.valueOf(true));
                showDefaultPanel();
            } else if (button.equals("SMTP server button")) {
                defaultButton.getSelectionButton().setSelected(selected);
                smtpButton.getSelectionButton().setSelected(!selected);
                settings.getProperty("Use the default email").setValue(Boolean.valueOf(false));
                showSmtpPanel();
            }
            // Redraw the title borders.
            smtpPanel.repaint();
            defaultPanel.repaint();
        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Email Panel - Update selection");
        }

    }

}
