/*
 * Builds the email scheduling editor on top of an EmailProperties model. When no recipient address
 * is provisioned, it shows only a message with a link and disables the interval and
 * trading-contract settings. Otherwise it lays out a master switch, an at-time row, a from-to row,
 * an interval row and a trading-contracts check box in a grid. The interval editor and both check
 * boxes are the properties' own components, while the three time editors are filled from the model
 * during construction and written back only by saveSettings. The helper listener classes hold this
 * panel and call updateEnabledState and showThresholdWarning, and destroy detaches them.
 */
package CVS.quotes.monitor;

import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.SwingUtils2;
import CVS.util.UrlBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Contains options for scheduling email requests
 *
 */
class SendEmailSettingsPanel extends TransparentPanel {
    /**
     * Attached to the master switch property in buildLayout and removed from it in destroy.
     */
    private final EmailSettingsChangeListener propertyListener;
    private final EmailLabelMouseListener mouseListener;

    // properties
    private final TimeEditor fromTime;
    /**
     * Together with fromTime, holds the from and to times of the between mode. They are not bound
     * to properties, so edits reach the model only through saveSettings.
     */
    private final TimeEditor toTime;
    /**
     * Package-visible because the listener classes read the radios' selection and select them.
     */
    final RadioButton atRadio;
    final RadioButton betweenRadio;
    private final TimeEditor            atTime;
    private final IntegerEditor         intervalMinutes;
    private final JCheckBox             tradingContractsCheckBox;

    // labels
    final JLabel atLabel;
    private final JLabel minutesLabel;
    final JLabel fromLabel;
    private final JLabel toLabel;
    private final JLabel everyLabel;
    /**
     * Icon-only label whose tooltip carries the warning text; it sits next to the master switch.
     */
    private final JLabel warningLabel;

    // ======================== Model properties ================================================
    final EmailProperties emailProperties;
    
    

    public SendEmailSettingsPanel(EmailProperties emailProperties) {
        this.emailProperties = emailProperties;
        
        atRadio = new RadioButton("SEND_EMAIL_AT", "");
        betweenRadio = new RadioButton("SEND_EMAIL_FROM_TO", "");
        atTime = new TimeEditor("time_at", TimeFormat2.TIME_HH_MM);

        PropertyContainer modelProperties = emailProperties.getSettings();
        // The at editor is filled here from the stored string; a value that is not a whole number
        // makes Long.parseLong throw and construction fail.
        String atTimeValue = modelProperties.getProperty("At_Timestamp").getValue().toString();
        long atTimeLong = Long.parseLong(atTimeValue);
        atTime.setTimeMillis(atTimeLong);

        toTime = new TimeEditor("time", TimeFormat2.TIME_HH_MM);
        fromTime = new TimeEditor("time", TimeFormat2.TIME_HH_MM);

        String at = Messages.getMessage("General", "at");
        atLabel = new JLabel(at);

        String miuntes = Messages.getMessage("Properties", "minutes");
        minutesLabel = new JLabel(miuntes);

        String from = Messages.getMessage("Properties", "from");
        fromLabel = new JLabel(from);

        String to = Messages.getMessage("Properties", "to");
        toLabel = new JLabel(to);

        String every = Messages.getMessage("Properties", "every");
        everyLabel = new JLabel(every);

        // The icon size is derived from the panel font size through SwingUtils2.linearScale with
        // 20.0 and 40.0.
        int loadedIconSize = (int) SwingUtils2.linearScale(20.0, 40.0, getFont().getSize());
        Icon icon = IconLoader.loadIconScaled("Warning", loadedIconSize);
        warningLabel = new JLabel(icon);
        String toolTipMsg = Messages.getMessage("Properties", "id_email_ten_minutes_warning");
        warningLabel.setToolTipText(toolTipMsg);

        intervalMinutes = (IntegerEditor)modelProperties.getProperty(
                "Interval_Minutes").getOrCreateComponent();
        // Every change of the interval value triggers showThresholdWarning.
        intervalMinutes.getFieldComponent().setValueListener(new IntervalThresholdListener(this));

        Property tradCheckProperty =  modelProperties.
            getProperty("Enable_Send_Email_For_Trading_Contracts");
        tradingContractsCheckBox = (JCheckBox)tradCheckProperty.getOrCreateComponent();
        tradingContractsCheckBox.setText(
                Messages.getMessage("Properties", "Send email only for trading contracts"));

        // The listeners are created before buildLayout, which attaches propertyListener to the
        // model. The radio action listener and the label mouse listener let clicks on either
        // radio, or on the at and from labels, update the panel.
        propertyListener = new EmailSettingsChangeListener(this);
        SendEmailActionListener sendEmailListener = new SendEmailActionListener(this);
        atRadio.addActionListener(sendEmailListener);
        betweenRadio.addActionListener(sendEmailListener);
        mouseListener = new EmailLabelMouseListener(this);
        atLabel.addMouseListener(mouseListener);
        fromLabel.addMouseListener(mouseListener);

        buildLayout();
    }

    @Override
    public void destroy() {
        // Returns at once when canClose() is true. Otherwise it disposes the owned components,
        // detaches the listeners it added to the model and labels, and then runs the superclass
        // destroy.
        if(canClose()) {
            return;     // already was released
        }
        atRadio.dispose();
        betweenRadio.dispose();
        fromTime.destroy();
        toTime.destroy();
        atTime.destroy();

        // cleanup all listeners on the model
        PropertyContainer modelProperties = emailProperties.getSettings();
        Property sendEmailTimeProp = modelProperties.getProperty("Enable_Time_Editor_For_Send_Email");
        sendEmailTimeProp.removeChangeListener(propertyListener);

        atLabel.removeMouseListener(mouseListener);
        fromLabel.removeMouseListener(mouseListener);

        super.destroy();
    }

    private void buildLayout() {
        Font layoutFont = getFont();
        Provisioning p = Provisioning.getInstance();
        String address = p.getRecipientAddress();

        // A null or blank recipient address selects the message-only layout.
        if ((address == null) || (address.trim().equalsIgnoreCase(""))) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            StyledTextPanel textPanel;
            textPanel = createNoEmailMessage(p);

            InfoPanel2 infoPanel = new InfoPanel2(textPanel);
            add(infoPanel);
            add(Box.createHorizontalStrut(5));
        } else {
            FontMetrics fontMetrics = FallbackFont.getMetrics(layoutFont);
            // Each editor gets one fixed size: the font height plus 6 pixels high, and six widths
            // of 'W' plus 40 pixels wide. With a 15-pixel height and an 11-pixel 'W', that gives
            // 106 by 21.
            int minSize = fontMetrics.getHeight() + 6;
            int width = 6 * fontMetrics.charWidth('W') + 8 * 5;
            Dimension minimalSize = new Dimension(width, minSize);
            PropertyContainer modelProperties = emailProperties.getSettings();

            // radio buttons
            ButtonGroup group = new ButtonGroup();
            group.add(atRadio);
            group.add(betweenRadio);
            // The stored mode selects the matching radio; UNDETERMINED leaves both unselected.
            SendEmailTimeMode sendEmailTime = emailProperties.getSendEmailTime();
            if (SendEmailTimeMode.AT == sendEmailTime) {
                atRadio.setSelected(true);
            } else if (SendEmailTimeMode.BETWEEN == sendEmailTime) {
                betweenRadio.setSelected(true);
            }
            
            Property timeProperty = modelProperties.getProperty("Enable_Time_Editor_For_Send_Email");
            // The change listener is attached only in this branch, so in the message-only layout
            // the switch does not drive enabled states.
            timeProperty.addChangeListener(propertyListener);
            JCheckBox sendTradOnlyCheckBox = (JCheckBox)timeProperty.getOrCreateComponent(); 
            sendTradOnlyCheckBox.setText(Messages.getMessage("MenuItems", "Send Email"));

            boolean enabledTradingEmail = (Boolean) timeProperty.getValue();
            // Enabled states are set once here from the stored switch and radio selection; later
            // changes come through the listeners.
            updateEnabledState(enabledTradingEmail, atRadio.isSelected(), betweenRadio.isSelected());
            
            

            // Minimum, maximum and preferred sizes are all set so the grid can neither stretch nor
            // shrink the interval editor.
            intervalMinutes.setMinimumSize(minimalSize);
            intervalMinutes.setMaximumSize(minimalSize);
            intervalMinutes.setPreferredSize(minimalSize);

            Property fromProperty = modelProperties.getProperty("Start_Timestamp_For_Sending_Mail");
            // The stored from and to strings are parsed here; non-numeric text throws
            // NumberFormatException.
            Long fromVal = new Long((String)fromProperty.getValue());
            Property toProperty = modelProperties.getProperty("End_Timestamp_For_Sending_Mail");
            Long toVal = new Long((String)toProperty.getValue());

            fromTime.setTimeMillis(fromVal);
            fromTime.setFixedSize(width, minSize);
            toTime.setTimeMillis(toVal);
            toTime.setFixedSize(width, minSize);
            atTime.setFixedSize(width, minSize);

            setLayout(new GridBagLayout());
            // One constraints object is reused for every cell, so each field keeps its last value
            // until it is changed again. For example, insets.bottom stays 4 for rows 0 to 3 and is
            // only reset for the last row.
            GridBagConstraints constraints = new GridBagConstraints();

            // email check box
            constraints.gridx = 0;
            constraints.insets.bottom = 4;
            constraints.gridwidth = 2;
            constraints.anchor = GridBagConstraints.WEST;
            // Row 0: the Enable_Time_Editor_For_Send_Email check box spans columns 0 and 1, and
            // the warning icon takes column 2.
            add(sendTradOnlyCheckBox, constraints);

            // warning icon
            constraints.gridx = 2;
            constraints.gridwidth = 1;
            add(warningLabel, constraints);

            // at radio group
            constraints.gridy = 1;
            // Row 1: the at radio, its label and atTime, with the radio indented 8 pixels.
            constraints.gridx = 0;
            constraints.insets.left = 8;
            add(atRadio, constraints);
            constraints.gridx = 1;
            constraints.insets.left = 0;
            add(atLabel, constraints);
            constraints.gridx = 2;
            add(atTime, constraints);

            // from to radio group
            constraints.gridy = 2;
            // Row 2: the between radio, the from label, fromTime, the to label and toTime; toTime
            // has weightx 1 and takes the spare width.
            constraints.gridx = 0;
            constraints.insets.left = 8;
            add(betweenRadio, constraints);
            constraints.gridx = 1;
            constraints.insets.left = 0;
            add(fromLabel, constraints);
            constraints.gridx = 2;
            add(fromTime, constraints);
            constraints.gridx = 3;
            constraints.insets.left = 3;
            add(toLabel, constraints);
            constraints.gridx = 4;
            constraints.weightx = 1;
            add(toTime, constraints);

            // interval
            constraints.weightx = 0;
            // Row 3: the interval editor under the time column, with its labels; weightx goes back
            // to 0 first.
            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.insets.left = 0;
            add(everyLabel, constraints);
            constraints.gridx = 2;
            add(intervalMinutes, constraints);
            constraints.gridx = 3;
            constraints.gridwidth = 2;
            constraints.insets.left = 3;
            add(minutesLabel, constraints);

            // trading contracts check box
            constraints.weightx = 1;
            // Row 4: the trading-contracts check box spans all five columns with no bottom inset.
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.gridwidth = 5;
            constraints.insets.left = 0;
            constraints.insets.bottom = 0;
            add(tradingContractsCheckBox, constraints);

            // setting font
            betweenRadio.setFont(layoutFont);
            atRadio.setFont(layoutFont);
            atTime.setFont(layoutFont);
            toLabel.setFont(layoutFont);
            tradingContractsCheckBox.setFont(layoutFont);
            minutesLabel.setFont(layoutFont);
            intervalMinutes.setFont(layoutFont);
            fromLabel.setFont(layoutFont);
            everyLabel.setFont(layoutFont);
            sendTradOnlyCheckBox.setFont(layoutFont);
            atLabel.setFont(layoutFont);
        }

        TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Email"));
        border.setTitleFont(layoutFont);
        setBorder(border);
    }

    /**
     * Builds the no-address message and, as a side effect, disables Interval_Minutes and forces
     * Enable_Send_Email_For_Trading_Contracts to false and disabled in the model.
     */
    private StyledTextPanel createNoEmailMessage(Provisioning p) {
        StyledTextPanel textPanel = new StyledTextPanel();
        PropertyContainer modelProperties = emailProperties.getSettings();
        UrlBuilder url = p.getUrl();

        HashMap<String, String> replacements = new HashMap<>(2);
        String separator = "\n";
        replacements.put("lineSeparator", separator);
        String field;

        String placeOrderMessageKey = "no_email_message";
        String clickHere = Messages.getMessage("OrderEntry", "<click here>");
        replacements.put("<clickHere>",clickHere);
        String infoString = Messages.getMessage("OrderEntry",
                placeOrderMessageKey, replacements);
        // The message is split around the first '<' and the last '>'. The bracketed part, brackets
        // included, becomes the hyperlink, and the text resumes two characters after the '>',
        // skipping the character that follows it. For "ab <cd> ef", '<' is at 3 and '>' at 6,
        // giving "ab ", "<cd>" and "ef". Without a '<', all three parts stay empty.
        int firstBracket = infoString.indexOf("<");
        String beforeHyperlink = "";
        String hyperlink = "";
        String afterHyperlink = "";

        if (firstBracket >= 0) {
            int lastBracket = infoString.lastIndexOf(">");
            hyperlink = infoString.substring(firstBracket, lastBracket + 1);
            beforeHyperlink = infoString.substring(0, firstBracket);

            if ((lastBracket + 2) < infoString.length()) {
                afterHyperlink = infoString.substring(lastBracket + 2);
            }
        }

        textPanel.appendText(beforeHyperlink);
        textPanel.appendHyperlink(hyperlink, url, false);
        textPanel.appendText(afterHyperlink);

        field = "Interval_Minutes";
        Property property = modelProperties.getProperty(field);
        property.setDisabled(true);
        field = "Enable_Send_Email_For_Trading_Contracts";
        property = modelProperties.getProperty(field);
        property.setValue(false);
        property.setDisabled(true);

        return textPanel;
    }

    /**
     * modifies model with user changes
     */
    public void saveSettings() {
        PropertyContainer modelProperties = emailProperties.getSettings();
        Property emailTimeProperty = modelProperties.getProperty("Enable_Time_Editor_For_Send_Email");
        // Nothing is written while the master switch is off, so radio and time edits made then are
        // dropped.
        boolean enabledTime = (boolean) emailTimeProperty.getValue();
        if (enabledTime) {
            boolean isAtChecked = atRadio.isSelected();
            // An unselected at radio counts as BETWEEN, including when neither radio is selected.
            SendEmailTimeMode emailTimeRadioButtonChecked = isAtChecked ? SendEmailTimeMode.AT : SendEmailTimeMode.BETWEEN;
            if (emailTimeRadioButtonChecked == SendEmailTimeMode.BETWEEN) {
                long fromTimeMillis = fromTime.getTime().getMillis();
                long toTimeMillis = toTime.getTime().getMillis();
                // A to time before the from time, such as 09:00 to 08:30, shows a message, returns
                // focus to the from editor and saves nothing, not even the mode. Equal times are
                // accepted.
                if (toTimeMillis < fromTimeMillis) {
                    String msgTitle = Messages.getMessage("General","Incorrect \"from\" - \"to\"  time fields ");
                    String msgText = Messages.getMessage("General","\"from\" value must be smaller that \"to\" value ");
                    MessageWindow mw = new MessageWindow(msgTitle+'\n'+msgText, true);
                    mw.showPopupOnTop(this, true);
                    fromTime.requestFocus();

                    return;
                } else {
                    emailProperties.setTimestampsForEmail(fromTimeMillis, toTimeMillis);
                }
            } else {
                long atTimeMillis = atTime.getTime().getMillis();
                emailProperties.setAtTimestamp(atTimeMillis);
            }
            emailProperties.setSendEmailTime(emailTimeRadioButtonChecked);
        }
    }

    /** updates enabled state of all components */
    final void updateEnabledState(final boolean enableAll, final boolean enableAtRadio, final boolean enableFromRadio) {
        // The master switch gates everything. The at editor also needs the at radio, and the
        // from-to editors, the interval and their labels need the between radio. For example,
        // enableAll true with only the at radio selected enables atTime and disables fromTime,
        // toTime and intervalMinutes. Both radios, the at and from labels, the trading-contracts
        // box and the warning icon follow enableAll alone.
        final boolean enableAt = enableAll && enableAtRadio;
        final boolean enableFrom = enableAll && enableFromRadio;

        fromTime.setEnabled(enableFrom);
        toTime.setEnabled(enableFrom);
        atRadio.setEnabled(enableAll);
        betweenRadio.setEnabled(enableAll);
        atTime.setEnabled(enableAt);
        atLabel.setEnabled(enableAll);
        minutesLabel.setEnabled(enableFrom);
        fromLabel.setEnabled(enableAll);
        toLabel.setEnabled(enableFrom);
        everyLabel.setEnabled(enableFrom);
        intervalMinutes.setEnabled(enableFrom);
        tradingContractsCheckBox.setEnabled(enableAll);
        warningLabel.setEnabled(enableAll);
    }


    @Override
    public Font getFont() {
        // Always the plain default font, independent of any setFont call and of instance state, so
        // it can be used from the constructor.
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }

    /** shows a warning about interval outside of the threashold limits */
    final void showThresholdWarning() {
        // The minimum and maximum come from the editor and fill the min and max placeholders of
        // the warning text; focus then returns to the editor.
        int min = intervalMinutes.getMinimum();
        int max = intervalMinutes.getMaximum();
        HashMap<String, String> replacements = new HashMap<>(2);
        replacements.put("min", String.valueOf(min));
        replacements.put("max", String.valueOf(max));
        String text = Messages.getMessage("Properties", "id_violated_threshold_warning", replacements);
        new MessageWindow(text, true, MessageWindow.warningLevel).showPopupOnTop(this,true);
        intervalMinutes.requestFocusInWindow();
    }
    
}
