/*
 * Edits the host-selection part of an order-entry login: a primary host and port, an alternate
 * host and port, and a choice of random, primary or alternate connection point. The constructor
 * creates the inputs, builds the layout and then loads values from the given settings.
 * loadLoginInfo fills in defaults for anything missing. Callers read the results back through the
 * getters. Before reading, they may call validateAlternateHostPort to copy primary values into a
 * blank alternate.
 */
package CVS.login.connection;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.i18n.Messages;
import CVS.r.order.AccountSettings;
import CVS.orderentry2.HostPreference;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;

public class OELoadBalancingPane extends DisposablePanel {
    private RadioButton randomButton;

    private RadioButton primaryButton;
    private JTextField primaryHostField;
    private IntegerField2 primaryPortField;

    private RadioButton alternateButton;
    private JTextField alternateHostField;
    private IntegerField2 alternatePortField;

    public OELoadBalancingPane(AccountSettings loginInfo) {
        Font orderEntryTreeFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        primaryHostField = new JTextField();
        primaryHostField.setFont(orderEntryTreeFont);
        primaryPortField = new IntegerField2("");
        primaryPortField.setFont(orderEntryTreeFont);
        // Limits both ports to the valid TCP range of 0 to 65535.
        primaryPortField.setMinimum(0);
        primaryPortField.setMaximum(65535);

        alternateHostField = new JTextField();
        alternateHostField.setFont(orderEntryTreeFont);
        alternatePortField = new IntegerField2("");
        alternatePortField.setFont(orderEntryTreeFont);
        alternatePortField.setMinimum(0);
        alternatePortField.setMaximum(65535);

        randomButton = new RadioButton("random_hosts", Messages.getMessage("General",
                "Failover/Load Balancing"));
        randomButton.setFont(orderEntryTreeFont);
        randomButton.setOpaque(false);
        primaryButton = new RadioButton("primary_host", "");
        primaryButton.setFont(orderEntryTreeFont);
        primaryButton.setOpaque(false);
        alternateButton = new RadioButton("alternate_host", "");
        alternateButton.setFont(orderEntryTreeFont);
        alternateButton.setOpaque(false);
        // The group keeps the three choices exclusive. Random is selected here, but loadLoginInfo
        // runs right after and always selects one of the buttons, replacing this default.
        RadioGroup subButtonGroup = new RadioGroup();
        subButtonGroup.addRadio(randomButton);
        subButtonGroup.addRadio(primaryButton);
        subButtonGroup.addRadio(alternateButton);
        randomButton.setSelected(true);
        // Both host fields share one action command and both port fields share another, so a
        // listener cannot tell primary from alternate by command alone.
        primaryHostField.setActionCommand("server_field");
        primaryPortField.setActionCommand("port_field");
        alternateHostField.setActionCommand("server_field");
        alternatePortField.setActionCommand("port_field");

        buildLayout();

        loadLoginInfo(loginInfo);
    }

    @Override
    public void dispose() {
        if (canClose())
            return;
        randomButton.dispose();
        primaryButton.dispose();
        alternateButton.dispose();
        super.dispose();
    }

    private void buildLayout() {
        FontMetrics fm = getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Wide enough for the longest allowed port, the text "65535", and never narrower than 50
        // pixels.
        int portFieldWidth = Math.max(50, fm.stringWidth(String.valueOf(primaryPortField
                .getMaximum())));
        // Rows are at least 20 pixels tall even for small fonts.
        int maxHeight = Math.max(fm.getHeight(), 20);

        ComponentPanel randomPanel = new ComponentPanel();
        randomPanel.setOpaque(false);
        randomPanel.setLayout(new BorderLayout(5, 5));
        randomPanel.add(randomButton, BorderLayout.NORTH);
        randomButton.setHeight(maxHeight);
        randomPanel.setHeight2(maxHeight);

        ComponentPanel primaryPanel = new ComponentPanel();
        primaryPanel.setOpaque(false);
        primaryPanel.setLayout(new BorderLayout(5, 5));
        primaryPanel.add(primaryButton, BorderLayout.WEST);
        primaryPanel.add(primaryHostField, BorderLayout.CENTER);
        primaryPanel.add(primaryPortField, BorderLayout.EAST);
        primaryPanel.setHeight2(maxHeight);
        // The port fields get a fixed size, so in the BorderLayout the host field in CENTER takes
        // all remaining width.
        primaryPortField.setFixedSize(new Dimension(portFieldWidth, maxHeight));

        ComponentPanel alternatePanel = new ComponentPanel();
        alternatePanel.setOpaque(false);
        alternatePanel.setLayout(new BorderLayout(5, 5));
        alternatePanel.add(alternateButton, BorderLayout.WEST);
        alternatePanel.add(alternateHostField, BorderLayout.CENTER);
        alternatePanel.add(alternatePortField, BorderLayout.EAST);
        alternatePanel.setHeight2(maxHeight);
        alternatePortField.setFixedSize(new Dimension(portFieldWidth, maxHeight));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(randomPanel);
        add(Box.createVerticalStrut(5));
        add(new ToolsBarSeparator());
        add(Box.createVerticalStrut(5));
        add(primaryPanel);
        add(Box.createVerticalStrut(5));
        add(alternatePanel);
        add(Box.createVerticalGlue());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    /**
     * Primary values default to an empty host and port 9008 when missing or not positive. The
     * alternate falls back to the primary. For example, host "a" with port 0 and no alternate
     * gives a:9008 for both rows. Only a null alternate host falls back; an empty string is kept.
     * Failures are reported, and the fields stay as far as they were filled.
     */
    public void loadLoginInfo(AccountSettings loginInfo) {
        try {
            String primaryHost = (loginInfo != null) ? loginInfo.getString(AccountSettings.hostKey)
                    : null;
            if (primaryHost == null)
                primaryHost = "";
            int primaryPort = (loginInfo != null) ? loginInfo.getInt(AccountSettings.portKey) : 0;
            if (primaryPort <= 0)
                primaryPort = 9008;

            primaryHostField.setText(primaryHost);
            primaryPortField.setValue(primaryPort);

            String alternateHost = (loginInfo != null) ? loginInfo
                    .getString(AccountSettings.altHostKey) : null;
            if (alternateHost == null)
                alternateHost = primaryHost;
            int alternatePort = (loginInfo != null) ? loginInfo.getInt(AccountSettings.altPortKey)
                    : 0;
            if (alternatePort <= 0)
                alternatePort = primaryPort;

            alternateHostField.setText(alternateHost);
            alternatePortField.setValue(alternatePort);

            HostPreference mode = null;
            if (loginInfo != null)
                mode = HostPreference.fromLabel(loginInfo
                        .getString(AccountSettings.connectionPointKey));
            // Anything but RANDOM or ALTERNATE, including null settings or an unrecognised label,
            // selects primary.
            if (mode == HostPreference.RANDOM)
                randomButton.setSelected(true);
            else if (mode == HostPreference.ALTERNATE)
                alternateButton.setSelected(true);
            else
                primaryButton.setSelected(true);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "OELoadBalancingPane - exception populating fields for loginInfo=" + loginInfo);
        }
    }

    /**
     * Falls back to PRIMARY when neither of the other two buttons is selected.
     */
    public HostPreference getLoadBalancingMode() {
        if (randomButton.isSelected())
            return HostPreference.RANDOM;
        if (alternateButton.isSelected())
            return HostPreference.ALTERNATE;
        return HostPreference.PRIMARY;
    }

    /**
     * Returns the text trimmed, so "  host  " becomes "host"; a null text is returned as null.
     */
    public String getPrimaryHost() {
        String host = primaryHostField.getText();
        if (host != null)
            host = host.trim();
        return host;
    }

    public int getPrimaryPort() {
        return primaryPortField.getValue();
    }

    public String getAlternateHost() {
        String host = alternateHostField.getText();
        if (host != null)
            host = host.trim();
        return host;
    }

    public int getAlternatePort() {
        return alternatePortField.getValue();
    }

    @Override
    public void setEnabled(boolean shouldEnable) {
        primaryHostField.setEnabled(shouldEnable);
        primaryPortField.setEnabled(shouldEnable);
        alternateHostField.setEnabled(shouldEnable);
        alternatePortField.setEnabled(shouldEnable);
        randomButton.setEnabled(shouldEnable);
        primaryButton.setEnabled(shouldEnable);
        alternateButton.setEnabled(shouldEnable);
    }

    /**
     * A blank or whitespace-only alternate host is replaced by the trimmed primary host, and an
     * alternate port of zero or less is replaced by the primary port. Unlike loadLoginInfo, this
     * also treats an empty string as missing.
     */
    public void validateAlternateHostPort() {
        try {
            String alternateHost2 = alternateHostField.getText();
            if (alternateHost2 == null || alternateHost2.trim().length() == 0)
                alternateHostField.setText(getPrimaryHost());
            if (alternatePortField.getValue() <= 0)
                alternatePortField.setValue(getPrimaryPort());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "OELoadBalancingPane - validateAlternateHostPort()");
        }
    }
}
