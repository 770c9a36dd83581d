/*
 * Edits a server connection setup: primary and alternate host/port pairs, which target to try
 * first (random, primary or alternate), a heartbeat timeout and, when the settings report several
 * datacenters, which one is active. The pane works on the object from copyObject(), fills the
 * widgets from it in loadFields and writes them back in saveFields. handleAction runs saveFields
 * on every action, switches datacenter when the command is a datacenter id, and notifies
 * StringActionListeners only for host and port field commands. getSettings saves and then returns
 * that same working object.
 */
package CVS.hub.testsettings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.serverconfig.ConnectTarget;
import CVS.serverconfig.ServerSettings;
import CVS.history.dropdown.HistoryDropdownController;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class ServerSettingsPane extends TransparentPanel
{
    /**
     * Single ColumnDef built with this pane and attached to the host, port, radio,
     * heartbeat-checkbox and datacenter-radio controls.
     */
    private ColumnDef listener;
    /**
     * Passed to each StringActionListener so it can tell which pane fired; also the key under
     * which both host/port pairs are registered with the HistoryDropdownController.
     */
    private String sourceName;
    /**
     * Working settings object; saveFields mutates it in place and getSettings returns it, so
     * callers get this shared instance rather than a snapshot.
     */
    private ServerSettings settings;
    private AutoSizeLabel datacenterLabel;
    private RadioButton randomHostsCheckBox;
    private RadioButton primaryRadio;
    private RadioButton alternateRadio;
    private JTextField primaryHostField;
    private IntegerField2 primaryPortField;
    private JTextField alternateHostField;
    private IntegerField2 alternatePortField;
    private CVSCheckBox heartbeatCheckBox;
    private JComboBox heartbeatComboBox;
    /**
     * StringActionListeners notified by fireActionPerformed; removal matches by identity, not
     * equals.
     */
    private ObjectList listeners;
    /**
     * Default plain font; buildLayout measures it to size the port fields and sets it on the
     * primary host and port fields.
     */
    private Font baseFont;

    public ServerSettingsPane(String sourceName, ServerSettings proxySettings, HistoryDropdownController controller)
    {
        this.sourceName = sourceName;
        // Edits go to the object returned by copyObject(), not to proxySettings itself;
        // buildLayout and loadFields below read this field, so it must be set first.
        settings = proxySettings.copyObject();
        baseFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        primaryHostField = new JTextField();
        primaryPortField = new IntegerField2("");
        // Bounded to the port range 0 to 65535, as is the alternate port field.
        primaryPortField.setMinimum(0);
        primaryPortField.setMaximum(65535);
        // Registers the primary host field with its port field under this source name and the key
        // "primary_host"; the alternate pair follows under "alternate_host".
        controller.registerField(sourceName, "primary_host", primaryPortField, primaryHostField);

        alternateHostField = new JTextField();
        alternatePortField = new IntegerField2("");
        alternatePortField.setMinimum(0);
        alternatePortField.setMaximum(65535);
        datacenterLabel = new AutoSizeLabel(Messages.getMessage("General", "id_datacenter"));
        controller.registerField(sourceName, "alternate_host", alternatePortField, alternateHostField);

        randomHostsCheckBox = new RadioButton("random_hosts", Messages.getMessage("General", "Enable Load Balancing"));
        primaryRadio = new RadioButton("primary_host", "");
        alternateRadio = new RadioButton("alternate_host", "");
        // The three radios share one group; selecting random here is only a default, since
        // loadFields below reselects from the settings.
        RadioGroup buttonGroup = new RadioGroup();
        buttonGroup.addRadio(randomHostsCheckBox);
        buttonGroup.addRadio(primaryRadio);
        buttonGroup.addRadio(alternateRadio);
        randomHostsCheckBox.setSelected(true);
        // Both host fields share "server_field" and both port fields "port_field", so handleAction
        // treats primary and alternate edits alike.
        primaryHostField.setActionCommand("server_field");
        primaryPortField.setActionCommand("port_field");
        alternateHostField.setActionCommand("server_field");
        alternatePortField.setActionCommand("port_field");
        heartbeatCheckBox = new CVSCheckBox("hearthbeat_checkBox", Messages.getMessage("General", "id_send_hearthbeat"), false);
        heartbeatCheckBox.setActionCommand("hearthbeat_checkBox");
        // DefaultComboBoxModel starts with its first item, FIVE, selected, so saveFields always
        // finds an interval to read.
        DefaultComboBoxModel cbModel = new DefaultComboBoxModel(HeartbeatInterval.values());
        heartbeatComboBox = new JComboBox(cbModel);
        heartbeatComboBox.setActionCommand("hearthbeat_combobox");
        // Non-opaque so the transparent panels' background shows through behind these buttons.
        alternateRadio.setOpaque(false);
        primaryRadio.setOpaque(false);
        randomHostsCheckBox.setOpaque(false);
        heartbeatCheckBox.setOpaque(false);
        // The listener must exist before buildLayout, which attaches it to each datacenter radio
        // as it creates them.
        listener = new ColumnDef(this);
        buildLayout();
        loadFields();
        primaryHostField.addActionListener(listener);
        primaryPortField.addActionListener(listener);
        alternateHostField.addActionListener(listener);
        alternatePortField.addActionListener(listener);
        randomHostsCheckBox.addActionListener(listener);
        primaryRadio.addActionListener(listener);
        alternateRadio.addActionListener(listener);
        heartbeatCheckBox.addActionListener(listener);
        listeners = new ObjectList(1);
    }

    @Override
    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        listeners.release();
        primaryHostField.removeActionListener(listener);
        primaryPortField.removeActionListener(listener);
        alternateHostField.removeActionListener(listener);
        alternatePortField.removeActionListener(listener);
        randomHostsCheckBox.removeActionListener(listener);
        primaryRadio.removeActionListener(listener);
        alternateRadio.removeActionListener(listener);
        listener = null;
        randomHostsCheckBox.dispose();
        primaryRadio.dispose();
        alternateRadio.dispose();
        datacenterLabel = null;
        settings = null;
        super.destroy();
    }

    public ServerSettings getSettings()
    {
        // Syncs the widgets into settings first, so the returned object reflects what is on screen
        // at this moment.
        saveFields();
        return settings;
    }

    private void loadFields()
    {
        primaryHostField.setText(settings.getPrimaryHost());
        primaryPortField.setValue(settings.getPrimaryPort());
        alternateHostField.setText(settings.getAlternateHost());
        alternatePortField.setValue(settings.getAlternatePort());
        // Any target other than RANDOM or ALTERNATE, including null, selects the primary radio.
        ConnectTarget connectTo = settings.getFirstConnectTo();
        if (connectTo == ConnectTarget.RANDOM)
        {
            randomHostsCheckBox.setSelected(true);
        }
        else if (connectTo == ConnectTarget.ALTERNATE)
        {
            alternateRadio.setSelected(true);
        }
        else
        {
            primaryRadio.setSelected(true);
        }

        heartbeatCheckBox.setSelected(settings.isTimeoutOn());
        // The interval combo is usable only while the heartbeat checkbox is on.
        heartbeatComboBox.setEnabled(heartbeatCheckBox.isSelected());
        long activityTimeout = settings.getActivityTimeout();
        // A zero or negative timeout leaves the combo as it is. Otherwise the interval with equal
        // millis is selected: 30000 selects THIRTY, while 45000 matches none and keeps the current
        // item.
        if (activityTimeout > 0)
        {
            for (HeartbeatInterval interval : HeartbeatInterval.values())
            {
                if (interval.getMillis() == activityTimeout)
                {
                    heartbeatComboBox.setSelectedItem(interval);
                }
            }
        }
    }

    private void saveFields()
    {
        settings.setPrimary(primaryHostField.getText(), primaryPortField.getValue());
        settings.setAlternate(alternateHostField.getText(), alternatePortField.getValue());
        // Checks run in the order random, alternate, primary; primary is the fallback whenever
        // neither of the other two radios is selected.
        if (randomHostsCheckBox.isSelected())
        {
            settings.setFirstConnectTo(ConnectTarget.RANDOM);
        }
        else if (alternateRadio.isSelected())
        {
            settings.setFirstConnectTo(ConnectTarget.ALTERNATE);
        }
        else
        {
            settings.setFirstConnectTo(ConnectTarget.PRIMARY);
        }
        // With the heartbeat on, the timeout flag is set and the chosen interval's millis stored,
        // e.g. TEN stores 10000; with it off the timeout is cleared and the combo value is
        // ignored.
        if (heartbeatCheckBox.isSelected())
        {
            settings.enableTimeoutFlag();
            HeartbeatInterval selectedItem = (HeartbeatInterval)heartbeatComboBox.getSelectedItem();
            settings.setActivityTimeout(selectedItem.getMillis());
        }
        else
        {
            settings.clearTimeout();
        }
    }

    private void buildLayout()
    {
        // Example: a font 15 px high with a 'W' 11 px wide gives th = max(21, 20) = 21 and aw =
        // max(44, 50) = 50, so each port field is fixed at 50 by 21.
        FontMetrics fm = FallbackFont.getMetrics(baseFont);
        int th = Math.max(fm.getHeight() + 6, 20);
        int aw = Math.max(fm.charWidth('W') * 4, 50);

        ComponentPanel datacentersPart = null;
        // The datacenter row is built only when hasMultipleDatacenters() is true; its ButtonGroup
        // keeps at most one datacenter radio selected.
        if (settings.hasMultipleDatacenters())
        {
            datacentersPart = new TransparentPanel();
            datacentersPart.setLayout(new BoxLayout(datacentersPart, BoxLayout.X_AXIS));
            datacentersPart.add(datacenterLabel);
            datacentersPart.add(Box.createHorizontalStrut(5));
            String id = settings.getActiveId();
            ButtonGroup datacenters = new ButtonGroup();

            for (String next : (Iterable<String>)settings.getDatacenterIds())
            {
                String name = settings.getDatacenterName(next);
                String tooltip = settings.getDatacenterTooltip(next);
                // Each radio starts labelled with its id and shows the datacenter name instead
                // when that is non-empty; the id stays the action command so handleAction can
                // recognise it via hasDatacenter.
                JRadioButton radio = new JRadioButton(next);
                radio.setOpaque(false);

                if (name != null && name.length() > 0)
                {
                    radio.setText(name);
                }

                if (tooltip != null && tooltip.length() > 0)
                {
                    radio.setToolTipText(tooltip);
                }

                radio.setActionCommand(next);
                radio.addActionListener(listener);
                datacenters.add(radio);

                // The radio whose id equals getActiveId() starts selected; if none matches, no
                // datacenter radio is selected.
                if (next.equals(id))
                {
                    radio.setSelected(true);
                }

                datacentersPart.add(radio);
                datacentersPart.add(Box.createHorizontalStrut(5));
                // th grows to the tallest datacenter radio, and that larger value then also sets
                // the host row heights and port field heights below.
                th = Math.max(th, radio.getPreferredSize().height);
            }

            datacentersPart.add(Box.createHorizontalGlue());
            datacentersPart.setHeight2(th);
        }

        ComponentPanel randomPart = new TransparentPanel();
        randomPart.setLayout(new BorderLayout(5, 5));
        randomPart.add(randomHostsCheckBox, BorderLayout.NORTH);
        randomPart.setHeight2(randomHostsCheckBox.getPreferredSize().height);
        int primaryHeight = Math.max(th, primaryRadio.getPreferredSize().height);
        ComponentPanel serverPart = new TransparentPanel();
        serverPart.setLayout(new BorderLayout(5, 5));
        serverPart.add(primaryRadio, BorderLayout.WEST);
        serverPart.add(primaryHostField, BorderLayout.CENTER);
        serverPart.add(primaryPortField, BorderLayout.EAST);
        serverPart.setHeight2(primaryHeight);
        primaryHostField.setFont(baseFont);
        primaryPortField.setFont(baseFont);
        primaryPortField.setFixedSize(new Dimension(aw, th));
        int alternateHeight = Math.max(alternateRadio.getPreferredSize().height, th);
        ComponentPanel altHostPart = new TransparentPanel();
        altHostPart.setLayout(new BorderLayout(5, 5));
        altHostPart.add(alternateRadio, BorderLayout.WEST);
        altHostPart.add(alternateHostField, BorderLayout.CENTER);
        altHostPart.add(alternatePortField, BorderLayout.EAST);
        altHostPart.setHeight2(alternateHeight);
        alternatePortField.setFixedSize(new Dimension(aw, th));
        ComponentPanel hostSettingsPart = new TransparentPanel();
        hostSettingsPart.setLayout(new BoxLayout(hostSettingsPart, BoxLayout.Y_AXIS));
        hostSettingsPart.add(randomPart);
        hostSettingsPart.add(Box.createVerticalStrut(5));
        hostSettingsPart.add(serverPart);
        hostSettingsPart.add(Box.createVerticalStrut(5));
        hostSettingsPart.add(altHostPart);
        ComponentPanel heartbeatPart = new TransparentPanel();
        heartbeatPart.setLayout(new BoxLayout(heartbeatPart, BoxLayout.X_AXIS));
        heartbeatPart.add(heartbeatCheckBox);
        heartbeatPart.add(heartbeatComboBox);
        heartbeatPart.add(Box.createHorizontalGlue());
        heartbeatPart.setHeight2(heartbeatCheckBox.getPreferredSize().height);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The datacenter row, separator and gap go above the host settings only when that row was
        // built.
        if (datacentersPart != null)
        {
            add(datacentersPart);
            add(new ToolsBarSeparator());
            add(Box.createVerticalStrut(5));
        }

        add(hostSettingsPart);
        add(Box.createVerticalStrut(5));
        add(heartbeatPart);
        setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
    }

    void handleAction(String cmd)
    {
        // The GUI is saved first so edits already made are kept in settings before a datacenter
        // switch makes setActiveId and loadFields refill the widgets.
        saveFields();

        if (cmd.equals("hearthbeat_checkBox"))
        {
            if (heartbeatComboBox != null && heartbeatCheckBox != null)
            {
                heartbeatComboBox.setEnabled(heartbeatCheckBox.isSelected());
            }
        }
        else if (settings.hasDatacenter(cmd))
        {
            // A datacenter radio's command is its id: it becomes the active id and the widgets are
            // reloaded from settings.
            settings.setActiveId(cmd);
            loadFields();
        }

        // Only host and port field commands reach the StringActionListeners; radio, heartbeat and
        // datacenter actions only update settings. E.g. "port_field" saves the fields, then
        // notifies each listener with sourceName.
        if (cmd.equals("server_field") || cmd.equals("port_field"))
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
                ErrorReporter.report(ex, getClass(), "Login/ServerSettingsPane - actionPerformed");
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
            // The datacenter label gets a bold variant of the font and every other listed control
            // gets the font as given; any failure is reported rather than thrown.
            Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            datacenterLabel.setFont(boldFont);
            randomHostsCheckBox.setFont(font);
            primaryRadio.setFont(font);
            alternateRadio.setFont(font);
            primaryHostField.setFont(font);
            primaryPortField.setFont(font);
            alternateHostField.setFont(font);
            alternatePortField.setFont(font);
            heartbeatCheckBox.setFont(font);
            heartbeatComboBox.setFont(font);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Server Settings Pane - Update components font");
        }
    }
}
