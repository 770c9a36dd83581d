/*
 * Builds a one-row panel where the user picks between a default option and a custom option for the
 * default email recipient, and types the custom address. The constructor builds the label, the two
 * radios and the text field, then loads the stored values from the GeneralSettings owner. The
 * panel listens to its own radios, so choosing custom enables the text field and choosing default
 * disables it. The enclosing panel toggles the whole row through enableComponents and
 * disableComponents. apply() writes the choice, and any changed address, into the
 * PropertyContainer.
 */
package CVS.G.email;

import CVS.FeatureGate;
import CVS.GeneralSettings;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;

public class DefaultEmailPanel extends ComponentPanel implements StringActionListener {

    private final GeneralSettings owner;
    private final PropertyContainer settings;
    /**
     * Created in the constructor before buildContent, so that sizing and loadValues can use it. It
     * is final, unlike the radios, which destroy clears.
     */
    private final JTextField recipientField;

    private RadioButton defaultSenderRadio;
    private RadioButton customSenderRadio;

    public DefaultEmailPanel(GeneralSettings settingsOwner, PropertyContainer settings) {
        this.owner = settingsOwner;
        this.settings = settings;

        recipientField = new JTextField("");

        buildContent();
    }

    @Override
    public void destroy() {
        // Release runs only when canClose() returns false; otherwise the radios and their
        // listeners stay in place.
        boolean closing = canClose();

        if (closing) {
            return;
        }

        if (defaultSenderRadio != null) {
            // Each radio is detached from this listener, disposed and nulled. The null checks let
            // a repeated destroy skip work already done.
            defaultSenderRadio.removeActionListener(this);
            defaultSenderRadio.dispose();
            defaultSenderRadio = null;
        }
        if (customSenderRadio != null) {
            customSenderRadio.removeActionListener(this);
            customSenderRadio.dispose();
            customSenderRadio = null;
        }
    }

    private void buildContent() {
        try {

            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            AutoSizeLabel crxTxt = new AutoSizeLabel(Messages.getMessage("General", "id_props_email_label"));
            defaultSenderRadio = new RadioButton("Default sender radio", Messages.getMessage("General", "Default"));
            defaultSenderRadio.setFont(this.getFont());
            // The action command strings passed to the RadioButton constructors are the ones
            // actionPerformed compares against, so they must stay in step.
            defaultSenderRadio.addActionListener(this);

            // The custom option shows no text of its own; the recipient field follows it in the
            // row.
            customSenderRadio = new RadioButton("Custom sender radio", "");
            customSenderRadio.setFont(this.getFont());
            customSenderRadio.addActionListener(this);

            RadioGroup sendingListGroup = new RadioGroup();
            sendingListGroup.addRadio(defaultSenderRadio);
            sendingListGroup.addRadio(customSenderRadio);

            Font font = this.getFont();

            recipientField.setFont(font);
            sizeRecipientField(font);

            add(Box.createHorizontalStrut(5));
            add(crxTxt);

            add(Box.createHorizontalStrut(5));
            add(defaultSenderRadio);

            add(Box.createHorizontalStrut(5));
            add(customSenderRadio);

            add(Box.createHorizontalStrut(5));
            add(recipientField);
            add(Box.createHorizontalStrut(5));

            // Values are loaded last, after the radios exist, because loadValues selects a radio
            // and sets the field's enabled state.
            loadValues();
        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Default Email Panel - Build content");
        }
    }

    private void sizeRecipientField(Font font) {

        // Height is the font's line height plus 6 pixels of padding, so a 15 pixel line gives 21.
        int h = recipientField.getFontMetrics(font).getHeight() + 6;
        int prefw = recipientField.getPreferredSize().width;
        recipientField.setPreferredSize(new Dimension(prefw, h));
        if (!FeatureGate.isBuildCode31()) {
            // Unless FeatureGate.isBuildCode31() is true, the field is widened to at least the
            // pixel width of the sample W string. The field's own preferred width is kept when it
            // is larger.
            int fm31w = this.getFontMetrics(font).stringWidth("WWWWWWWWWWWWWWWWWWWWW");
            recipientField.setPreferredSize(new Dimension(Math.max(fm31w, prefw), h));
        }

        // An unbounded maximum width lets the row's BoxLayout stretch the field sideways while its
        // height stays fixed at h.
        recipientField.setMaximumSize(new Dimension(Integer.MAX_VALUE, h));

    }

    private void loadValues() {
        try {

            // Apply enabled state depending on the stored email value....
            String savedDefaultEmail = owner.getValue("Default Email Recipient").toString();
            boolean useCustomDefaultEmail = (Boolean) owner.getValue("Use default custom email");

            // With no stored address, neither radio is selected and the field stays enabled and
            // empty. With an address, the custom flag picks which radio is selected, and the
            // default choice also disables the field.
            if (savedDefaultEmail != null && savedDefaultEmail.isEmpty() == false) {
                recipientField.setText(savedDefaultEmail);
                if (useCustomDefaultEmail) {
                    customSenderRadio.setSelected(true);
                } else {
                    defaultSenderRadio.setSelected(true);
                    recipientField.setEnabled(false);
                }
            }

        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Default Email Panel - Enable or disable email field");
        }

    }

    @Override
    public Font getFont() {
        // Both radios and the field take this plain default font; super.getFont() is the fallback
        // when FontFactory returns none.
        Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (f == null) {
            return super.getFont();
        }
        return f;
    }

    /**
     * @return The current email address entered in the recipient field
     */
    protected String getRecipient() {
        return recipientField.getText();
    }

    public void apply() {

        try {
            // The custom flag is saved on every call, from useCustomSender, before the address is
            // considered.
            String currentValue = getRecipient();

            // Default custom email saved.
            settings.getProperty("Use default custom email").setValue(Boolean.valueOf(useCustomSender()));

            // Only store a changed value that looks like an address, or an empty one.
            if (currentValue.equals(settings.getProperty("Default Email Recipient").getValue().toString())) {
                // NOP
            } else if (currentValue.indexOf('@') > 0 && currentValue.indexOf('.') > 0 || currentValue.length() == 0) {
                settings.getProperty("Default Email Recipient").setValue(currentValue);
            }

        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Default Email Panel - Approved");
        }

    }

    private boolean useCustomSender() {
        // An empty field counts as the default choice even when the custom radio is selected, so
        // apply never saves a true custom flag without an address.
        return getRecipient().length() > 0 && customSenderRadio.isSelected();
    }

    protected void disableComponents() {
        try {
            // All three controls are disabled, whatever the current selection.
            recipientField.setEnabled(false);
            defaultSenderRadio.setEnabled(false);
            customSenderRadio.setEnabled(false);
        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Default Email Panel - Disable components");
        }

    }

    protected void enableComponents() {
        try {
            defaultSenderRadio.setEnabled(true);
            customSenderRadio.setEnabled(true);
            // The field is enabled again only for the custom choice, matching what actionPerformed
            // and loadValues set.
            if (customSenderRadio.isSelected()) {
                recipientField.setEnabled(true);
            }

        } catch (Throwable e1) {
            ErrorReporter.report(e1, this.getClass(),
                    "Default Email Panel - Enable components");
        }

    }

    @Override
    public void actionPerformed(String actionCommand) {
        // Both the selection and the command are checked, so an event from one radio never changes
        // the field on behalf of the other.
        if (customSenderRadio.isSelected() && actionCommand.equals("Custom sender radio")) {
            recipientField.setEnabled(true);
        } else if (defaultSenderRadio.isSelected() && actionCommand.equals("Default sender radio")) {
            recipientField.setEnabled(false);
        }
    }
}
