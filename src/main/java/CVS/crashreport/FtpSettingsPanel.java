/*
 * Shows the upload server settings in a popup as read-only fields for user name, host, port and
 * folder, with an OK button that closes it. The constructor works on a clone of the given
 * settings, so the caller's object is not changed. Components must be built before they are laid
 * out and filled, because each step uses fields the step before creates. The password and private
 * key are never shown.
 */
package CVS.crashreport;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.panes.OkPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FtpSettingsPanel extends PopupContent
{
    private ComponentPanel contentPanel;
    private OkPane buttonPanel;

    /**
     * Private copy made in the constructor and only read, to fill the fields.
     */
    private FtpSettings settings;

    private JLabel userNameLabel;
    private JTextField userNameField;

    private JLabel hostLabel;
    private JTextField hostField;

    private JLabel portLabel;
    private IntegerField2 portField;

    private JLabel folderLabel;
    private JTextField folderField;


    public FtpSettingsPanel(FtpSettings settings)
    {
        // Order matters: the fields must exist before layoutFields places them and loadSettings
        // fills them, and setBackground runs last so it finds contentPanel set and colours every
        // child.
        this.settings = (FtpSettings) settings.clone();
        initTitle();
        createComponents();
        layoutFields();
        loadSettings();
        setBackground(Color.WHITE);
    }


    @Override
    public void dispose()
    {
        if (canClose())
        {
            return;
        }

        super.dispose();

        // The listener is removed before the pane is disposed, so the disposed pane holds no link
        // back to this panel.
        if (buttonPanel != null)
        {
            buttonPanel.removeListener(getActionListener());
            buttonPanel.dispose();
            buttonPanel = null;
        }

        if (contentPanel != null)
        {
            contentPanel.dispose();
            contentPanel = null;
        }
    }


    private void createComponents()
    {
        contentPanel = new ComponentPanel();

        userNameField = new JTextField();
        userNameField.setEditable(false);

        hostField = new JTextField();
        hostField.setEditable(false);

        // The field's range of 1 to 65535 matches the range FtpSettings.setPort accepts, although
        // editing is turned off.
        portField = new IntegerField2("sshPort");
        portField.setMinimum(1);
        portField.setMaximum(65535);
        portField.setEditable(false);

        folderField = new JTextField();
        folderField.setEditable(false);

        buttonPanel = new OkPane(BoxLayout.X_AXIS, 10);
        // The same listener is removed from the pane in dispose.
        buttonPanel.addListener(getActionListener());
    }


    private void initTitle()
    {
        setTitle(Messages.getMessage("General", "Upload Server Configuration"));
        setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }


    @Override
    protected void onCommand(String command)
    {
        // Only the Ok command is handled here; any other command goes to the parent class.
        if (command.equals("Ok"))
        {
            handleClose();
        }
        else
        {
            super.onCommand(command);
        }
    }

    private void layoutFields()
    {
        contentPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell; each add sets gridx, gridy, gridwidth
        // and gridheight again, so no value carries over from the previous cell.
        GridBagConstraints gbc = new GridBagConstraints();
        // With every weight at zero, the components fill their cells but no row or column takes
        // extra space when the panel grows.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;


        userNameLabel = new JLabel(Messages.getMessage("General", "User Name:"));
        userNameLabel.setFont(getFont());
        userNameLabel.setPreferredSize(new Dimension(100, 20));
        userNameField.setPreferredSize(new Dimension(200, 20));


        // Grid: labels sit in column 0 with width 1, fields start at column 1 and span 2 columns,
        // and each setting gets its own row, from 0 to 3.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        contentPanel.add(userNameLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        contentPanel.add(userNameField, gbc);

        hostLabel = new JLabel(Messages.getMessage("General", "Host:"));
        hostLabel.setFont(getFont());
        hostLabel.setPreferredSize(new Dimension(100, 20));
        hostField.setPreferredSize(new Dimension(200, 20));

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        contentPanel.add(hostLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        contentPanel.add(hostField, gbc);

        // The port label text comes from the OrderEntry message group and gets its colon appended
        // here, while the other labels' messages already include it.
        portLabel = new JLabel(Messages.getMessage("OrderEntry", "Port") + ":");
        portLabel.setFont(getFont());
        portLabel.setPreferredSize(new Dimension(100, 20));
        portField.setPreferredSize(new Dimension(200, 20));

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        contentPanel.add(portLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        contentPanel.add(portField, gbc);


        folderLabel = new JLabel(Messages.getMessage("General", "Folder:"));
        folderLabel.setFont(getFont());
        folderLabel.setPreferredSize(new Dimension(100, 20));
        folderField.setPreferredSize(new Dimension(200, 20));

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        contentPanel.add(folderLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        contentPanel.add(folderField, gbc);

        // Fields in the centre, the OK pane below, 10 pixel gaps between them and a 10 pixel empty
        // border on each side.
        setLayout(new BorderLayout(10, 10));
        add(contentPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }


    private void loadSettings()
    {
        // Null strings are shown as empty text so the fields never hold null.
        userNameField.setText(settings.getUsername() == null ? "" : settings.getUsername());
        hostField.setText(settings.getHost() == null ? "" : settings.getHost());

        portField.setValue(settings.getPort());

        folderField.setText(settings.getTargetFolder() == null ? "" : settings.getTargetFolder());
    }


    @Override
    public void setBackground(Color c)
    {
        super.setBackground(c);
        // contentPanel is null until createComponents runs, so any earlier call colours only the
        // panel itself.
        if (contentPanel == null)
        {
            return;
        }

        contentPanel.setBackground(c);
        userNameField.setBackground(c);
        hostField.setBackground(c);
        portField.setBackground(c);
        folderField.setBackground(c);
        buttonPanel.setBackground(c);
        userNameLabel.setBackground(c);
        hostLabel.setBackground(c);
        portLabel.setBackground(c);
        folderLabel.setBackground(c);
    }

}
