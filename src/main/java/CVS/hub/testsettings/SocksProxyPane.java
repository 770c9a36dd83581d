/*
 * Edits SOCKS proxy settings: an enable checkbox plus host, port, user name and password fields,
 * prefilled from a ProxySettings and disabled while the checkbox is off. One SocksActionListener,
 * built with this pane, is attached to all five controls; updateEnabledState either toggles the
 * four fields or notifies the registered StringActionListeners with sourceName. getSettings builds
 * a fresh ProxySettings from the widgets on each call, and updateFont restyles the controls and
 * then resizes them from the font's metrics.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.connection.ProxySettings;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SocksProxyPane extends DisposablePanel
{
    /**
     * Passed to each StringActionListener so it can tell which pane fired.
     */
    private String sourceName;
    private CVSCheckBox useSocksCheckBox;
    private JTextField usernameField;
    private PasswordField passwordField;
    private JTextField serverField;
    private IntegerField2 portField;
    private JLabel userLabel;
    private JLabel passwordLabel;
    private JLabel hostLabel;
    private JLabel portLabel;
    /**
     * StringActionListeners notified by fireActionPerformed; removal matches by identity, not
     * equals.
     */
    private ObjectList listeners;
    private SocksActionListener actionListener;

    public SocksProxyPane(String sourceName, ProxySettings proxySettings)
    {
        this.sourceName = sourceName;
        useSocksCheckBox = new CVSCheckBox("enabled", Messages.getMessage("General", "Use SOCKS Proxy"), false);
        serverField = new JTextField();
        portField = new IntegerField2("");
        // Bounded to the port range 0 to 65535.
        portField.setMinimum(0);
        portField.setMaximum(65535);
        usernameField = new JTextField();
        passwordField = new PasswordField("");
        // The four labels are created inside buildLayout, so it must run before updateFont sets
        // their fonts.
        buildLayout();

        // A null proxySettings leaves the fields as constructed and the checkbox unchecked.
        if (proxySettings != null)
        {
            useSocksCheckBox.setSelected(proxySettings.isEnabled());
            serverField.setText(proxySettings.getHost());
            portField.setValue(proxySettings.getPort());
            usernameField.setText(proxySettings.getUserName());
            passwordField.setText(proxySettings.getPassword());
        }
        else
        {
            useSocksCheckBox.setSelected(false);
        }

        // Syncs the four fields' enabled state with the checkbox's initial value before any
        // listener is attached.
        updateEnabledState("enabled");
        // "enabled" is handled inside updateEnabledState itself; the other four commands fall
        // through to listener notification.
        useSocksCheckBox.setActionCommand("enabled");
        serverField.setActionCommand("server");
        portField.setActionCommand("port");
        usernameField.setActionCommand("username");
        passwordField.setActionCommand("password");
        actionListener = new SocksActionListener(this);
        serverField.addActionListener(actionListener);
        portField.addActionListener(actionListener);
        usernameField.addActionListener(actionListener);
        passwordField.addActionListener(actionListener);
        useSocksCheckBox.addActionListener(actionListener);
        listeners = new ObjectList(1);
    }

    @Override
    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        // Clears registered StringActionListeners, then detaches the SocksActionListener from all
        // five controls it was added to.
        listeners.release();
        serverField.removeActionListener(actionListener);
        portField.removeActionListener(actionListener);
        usernameField.removeActionListener(actionListener);
        passwordField.removeActionListener(actionListener);
        useSocksCheckBox.removeActionListener(actionListener);
        actionListener = null;
        super.destroy();
    }

    public ProxySettings getSettings()
    {
        // Builds a new object on every call from the current widget values, in the order enabled,
        // host, port, user name, password.
        return new ProxySettings(
                useSocksCheckBox.isSelected(),
                serverField.getText(),
                portField.getValue(),
                usernameField.getText(),
                passwordField.getPassword());
    }

    private void buildLayout()
    {
        // Rows stack top to bottom: checkbox, host, port, then a block holding the user and
        // password rows; vertical glue spreads spare height, and horizontal glue pushes each field
        // to the right of its label.
        JPanel east1 = new JPanel();
        east1.setLayout(new BoxLayout(east1, BoxLayout.X_AXIS));
        east1.add(Box.createHorizontalStrut(7));
        east1.add(useSocksCheckBox);
        east1.add(Box.createHorizontalGlue());

        JPanel east2 = new JPanel();
        hostLabel = new JLabel(Messages.getMessage("General", "IP/DNS Address") + ":");
        east2.setLayout(new BoxLayout(east2, BoxLayout.X_AXIS));
        east2.add(Box.createHorizontalStrut(10));
        east2.add(hostLabel);
        east2.add(Box.createHorizontalStrut(10));
        east2.add(Box.createHorizontalGlue());
        east2.add(serverField);
        east2.add(Box.createHorizontalStrut(10));

        JPanel east3 = new JPanel();
        portLabel = new JLabel(Messages.getMessage("General", "Stream Port") + ":");
        east3.setLayout(new BoxLayout(east3, BoxLayout.X_AXIS));
        east3.add(Box.createHorizontalStrut(10));
        east3.add(portLabel);
        east3.add(Box.createHorizontalStrut(10));
        east3.add(Box.createHorizontalGlue());
        east3.add(portField);
        east3.add(Box.createHorizontalStrut(10));

        JPanel center1 = new JPanel();

        JPanel socksLoginPanel = new JPanel();
        socksLoginPanel.setLayout(new BoxLayout(socksLoginPanel, BoxLayout.X_AXIS));
        socksLoginPanel.add(Box.createHorizontalStrut(10));
        userLabel = new JLabel(Messages.getMessage("General", "User"));
        socksLoginPanel.add(userLabel);
        socksLoginPanel.add(Box.createHorizontalGlue());
        socksLoginPanel.add(usernameField);
        socksLoginPanel.add(Box.createHorizontalStrut(10));

        JPanel socksPasswordPanel = new JPanel();
        socksPasswordPanel.setLayout(new BoxLayout(socksPasswordPanel, BoxLayout.X_AXIS));
        socksPasswordPanel.add(Box.createHorizontalStrut(10));
        passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password"));
        socksPasswordPanel.add(passwordLabel);
        socksPasswordPanel.add(Box.createHorizontalGlue());
        socksPasswordPanel.add(passwordField);
        socksPasswordPanel.add(Box.createHorizontalStrut(10));

        center1.setLayout(new BoxLayout(center1, BoxLayout.Y_AXIS));
        center1.add(Box.createVerticalStrut(10));
        center1.add(socksLoginPanel);
        center1.add(Box.createVerticalStrut(10));
        center1.add(socksPasswordPanel);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        add(east1);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
        add(east2);
        add(Box.createVerticalStrut(10));
        add(east3);
        add(Box.createVerticalGlue());
        add(center1);
        add(Box.createVerticalStrut(10));
    }

    void updateEnabledState(String cmd)
    {
        // Example: toggling the checkbox arrives as "enabled" and only toggles the four fields,
        // notifying no one; a "server" action from the host field skips the toggle and notifies
        // every StringActionListener.
        if (cmd.equals("enabled"))
        {
            boolean enabled = useSocksCheckBox.isSelected();
            serverField.setEnabled(enabled);
            portField.setEnabled(enabled);
            usernameField.setEnabled(enabled);
            passwordField.setEnabled(enabled);
        }
        else
        {
            fireActionPerformed();
        }
    }

    public void addListener(StringActionListener l)
    {
        listeners.add(l);
    }

    public void removeListener(StringActionListener l)
    {
        listeners.removeIdentity(l);
    }

    private void fireActionPerformed()
    {
        // Listeners are called in list order with sourceName; an exception from one is reported
        // and the loop goes on to the next.
        for (int i = 0; i < listeners.size(); i++)
        {
            StringActionListener l = (StringActionListener)listeners.get(i);

            try
            {
                l.actionPerformed(sourceName);
            }
            catch (Exception ex)
            {
                ErrorReporter.report(ex, getClass(), "Login/SOCKSProxyPane - actionPerformed");
            }
        }
    }

    public void updateFont(Font font)
    {
        if (canClose() || font == null)
        {
            return;
        }

        // Compares by identity, so only the very same Font instance is skipped; an equal but
        // distinct Font is applied again.
        if (getFont() == font)
        {
            return;
        }

        setFont(font);

        try
        {
            useSocksCheckBox.setFont(font);
            usernameField.setFont(font);
            passwordField.setFont(font);
            serverField.setFont(font);
            portField.setFont(font);
            passwordLabel.setFont(font);
            portLabel.setFont(font);
            hostLabel.setFont(font);
            userLabel.setFont(font);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "SOCKS Proxy Pane - Update components font");
        }

        // updateComponentSizes is called only from here, so field sizes follow the last font
        // applied through this method.
        updateComponentSizes();
    }

    private void updateComponentSizes()
    {
        if (canClose())
        {
            return;
        }

        Font font = getFont();

        if (font == null)
        {
            return;
        }

        try
        {
            FontMetrics fm = FallbackFont.getMetrics(font);
            // Example: a font 17 px high with a 'W' 16 px wide gives tall = max(17, 20) = 20 and
            // aw = max(64, 50) = 64, so the server field is 256 by 20, user and password 128 by
            // 20, and port 64 by 20.
            int tall = Math.max(fm.getHeight(), 20);
            int aw = Math.max(fm.charWidth('W') * 4, 50);
            Dimension dim = new Dimension(aw, tall);
            Dimension twodim = new Dimension(aw * 4, tall);
            // JTextField has no setFixedSize, so the server and user fields pin preferred, minimum
            // and maximum sizes separately to the same dimension.
            serverField.setPreferredSize(twodim);
            serverField.setMinimumSize(twodim);
            serverField.setMaximumSize(twodim);
            portField.setFixedSize(dim);
            Dimension userDim = new Dimension(2 * aw, tall);
            usernameField.setMaximumSize(userDim);
            usernameField.setMinimumSize(userDim);
            usernameField.setPreferredSize(userDim);
            passwordField.setFixedSize(userDim);
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "SOCKS Proxy Pane - Update components size");
        }
    }
}
