/*
 * Swing form for editing an SmtpConfig: sender and recipient (each a default/custom radio pair
 * plus a text field), host, security mode, port, three timeouts, username, password and an
 * optional test button. The constructor builds the widgets, stacks them as labelled rows, then
 * copies the given config into them; saveConfig later copies widget state back into a config.
 * Typed addresses flow through EmailKeyListener into senderEmail and receiverEmail, which
 * saveConfig reads instead of the text fields. Address-radio clicks arrive through actionPerformed
 * as the radio's name string, which onRadioSelected uses to enable, disable or refill the address
 * fields.
 */
package CVS.G.email;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SmtpConfigPanel extends ComponentPanel implements StringActionListener {
   
  private ComponentPanel senderRow;	
  private RadioButton defaultSenderRadio;
  private RadioButton customSenderRadio;
  
  private ComponentPanel recipientRow;
  private RadioButton defaultReceiverRadio;
  private RadioButton customReceiverRadio;
  
  private ComponentPanel hostRow;
  private RadioButton noneRadio;
  private RadioButton tlsRadio;
  private RadioButton starttlsRadio;
  
  private ComponentPanel securityRow;
  private ComponentPanel portRow;
  private ComponentPanel usernameRow;
  private ComponentPanel passwordRow;

  /**
   * Package-private so EmailKeyListener can read their text on each key release.
   */
  JTextField senderField;
  JTextField receiverField;
  
  private JTextField hostField;
  private IntegerEditor portField;
  
  private IntegerEditor connectionTimeoutField;
  private IntegerEditor readTimeoutField;
  private IntegerEditor writeTimeoutField;
  private ComponentPanel timeoutsRow;
  
  private JTextField usernameField;
  private JPasswordField passwordField;
  
  private ComponentPanel testRow;
  private ComponentButton testButton;
  
  /**
   * Last addresses known to the panel: seeded from the stored config by loadEmails, overwritten by
   * EmailKeyListener while typing, restored into the field when a custom radio is picked, and the
   * values saveConfig writes. Either may be null until set.
   */
  String senderEmail; 
  String receiverEmail;
  
  private EmailKeyListener emailKeyListener;
  
  /**
   * Order matters: layoutComponents adds the rows made by buildComponents, and loadConfig writes
   * into widgets that must already exist. A null config leaves the built-in defaults in place.
   */
  public SmtpConfigPanel(Font f, SmtpConfig config) {
    buildComponents(f);
    layoutComponents();
    loadConfig(config);
  }
  
  @Override
  public void destroy() {
    if (canClose())
      return;
    super.destroy();
    
    try {
      senderRow.destroy();
      recipientRow.destroy();
      hostRow.destroy();
      noneRadio.dispose();
      tlsRadio.dispose();
      starttlsRadio.dispose();
      securityRow.destroy();
      portRow.destroy();
      timeoutsRow.destroy();
      usernameRow.destroy();
      passwordRow.destroy();
      portField.destroy();
      // The shared key listener is detached while the field references still exist, before they
      // are dropped below.
      senderField.removeKeyListener(emailKeyListener);
      receiverField.removeKeyListener(emailKeyListener);
      senderField = null;
      receiverField = null;
      emailKeyListener = null;
      hostField = null;
      usernameField = null;
      passwordField = null;
      // testRow is null when the test button was not enabled.
      if (testRow != null)
        testRow.destroy();
      removeAll();
    } catch (Exception e) {
      ErrorReporter.report(e, getClass());
    }
  }
  
  private void buildComponents(Font f) {
    try {
      setFont(f);
      // Field height is the font's line height plus 6 pixels, e.g. a 16-pixel font gives 22; the
      // width is the rendered width of 26 'W' characters, so fields scale with the font.
      int fieldHeight = getFontMetrics(f).getHeight() + 6;
      int fonTmHeight = getFontMetrics(f).stringWidth("WWWWWWWWWWWWWWWWWWWWWWWWWW");
      Dimension fieldDimension = new Dimension(fonTmHeight, fieldHeight);
      // The first RadioButton argument is the name passed to actionPerformed; onRadioSelected
      // compares it to these exact strings, so both places must change together.
      defaultSenderRadio = new RadioButton("Default sender radio", Messages.getMessage("General", "Default"));
      defaultSenderRadio.setFont(f);
      defaultSenderRadio.addActionListener(this);
      customSenderRadio = new RadioButton("Custom sender radio", "");
      customSenderRadio.setFont(f);
      customSenderRadio.addActionListener(this);
      RadioGroup senderRadioGroup = new RadioGroup();
      senderRadioGroup.addRadio(defaultSenderRadio);
      senderRadioGroup.addRadio(customSenderRadio);
      // A single listener serves both address fields; it copies both texts, whichever field was
      // typed in.
      emailKeyListener = new EmailKeyListener(this);
      senderField = new JTextField();
      senderField.setFont(f);
      senderField.setPreferredSize(fieldDimension);
      senderField.setMaximumSize(fieldDimension);
      senderField.addKeyListener(emailKeyListener);
      ComponentPanel senderRadioPanel = new ComponentPanel();
      senderRadioPanel.setFont(f);
      senderRadioPanel.setLayout(new BoxLayout(senderRadioPanel, BoxLayout.X_AXIS));
      senderRadioPanel.add(defaultSenderRadio);
      senderRadioPanel.add(Box.createHorizontalStrut(5));
      senderRadioPanel.add(customSenderRadio);
      senderRadioPanel.add(Box.createHorizontalStrut(5));
      senderRadioPanel.add(senderField);
      JLabel senderLabel = new JLabel(Messages.getMessage("Properties", "id_smtp_sender"));
      senderLabel.setFont(f);
      senderRow = createRow(senderLabel, senderRadioPanel);
      defaultReceiverRadio = new RadioButton("Default reciever radio", Messages.getMessage("General", "Default"));
      defaultReceiverRadio.setFont(f);
      defaultReceiverRadio.addActionListener(this);
      customReceiverRadio = new RadioButton("Custom receiver radio", "");
      customReceiverRadio.setFont(f);
      customReceiverRadio.addActionListener(this);
      RadioGroup receiverRadioGroup = new RadioGroup();
      receiverRadioGroup.addRadio(defaultReceiverRadio);
      receiverRadioGroup.addRadio(customReceiverRadio);
      receiverField = new JTextField();
      receiverField.setFont(f);
      receiverField.setPreferredSize(fieldDimension);
      receiverField.setMaximumSize(fieldDimension);
      receiverField.addKeyListener(emailKeyListener);
      ComponentPanel recieverRadioPanel = new ComponentPanel();
      recieverRadioPanel.setFont(f);
      recieverRadioPanel.setLayout(new BoxLayout(recieverRadioPanel, BoxLayout.X_AXIS));
      recieverRadioPanel.add(defaultReceiverRadio);
      recieverRadioPanel.add(Box.createHorizontalStrut(5));
      recieverRadioPanel.add(customReceiverRadio);
      recieverRadioPanel.add(Box.createHorizontalStrut(5));
      recieverRadioPanel.add(receiverField);
      JLabel recipientLabel = new JLabel(Messages.getMessage("Properties", "id_smtp_recipient"));
      recipientLabel.setFont(f);
      recipientRow = createRow(recipientLabel, recieverRadioPanel);
      JLabel hostLabel = new JLabel(Messages.getMessage("Properties", "Host"));
      hostLabel.setFont(f);
      hostField = new JTextField();
      hostField.setFont(f);
      hostField.setPreferredSize(fieldDimension);
      hostField.setMaximumSize(fieldDimension);
      hostRow = createRow(hostLabel, hostField);
      JLabel securityLabel = new JLabel(Messages.getMessage("Properties", "id_security"));
      securityLabel.setFont(f);
      // Each security radio is named by the mode's protocol name and labelled with the mode's
      // text; these radios get no action listener, since their state is read only when saving.
      noneRadio = new RadioButton(SmtpSecurity.NONE.getProtocolName(), SmtpSecurity.NONE.toString());
      noneRadio.setFont(f);
      tlsRadio = new RadioButton(SmtpSecurity.TLS.getProtocolName(), SmtpSecurity.TLS.toString());
      tlsRadio.setFont(f);
      starttlsRadio = new RadioButton(SmtpSecurity.STARTTLS.getProtocolName(), SmtpSecurity.STARTTLS.toString());
      starttlsRadio.setFont(f);
      RadioGroup securityGroup = new RadioGroup();
      securityGroup.addRadio(noneRadio);
      securityGroup.addRadio(tlsRadio);
      securityGroup.add(starttlsRadio);
      // TLS is preselected; loadConfig replaces this with the config's security mode.
      tlsRadio.setSelected(true);
      ComponentPanel secRadioPanel = new ComponentPanel();
      secRadioPanel.setFont(f);
      secRadioPanel.setLayout(new BoxLayout(secRadioPanel, BoxLayout.X_AXIS));
      secRadioPanel.add(noneRadio);
      secRadioPanel.add(Box.createHorizontalStrut(5));
      secRadioPanel.add(tlsRadio);
      secRadioPanel.add(Box.createHorizontalStrut(5));
      secRadioPanel.add(starttlsRadio);
      securityRow = createRow(securityLabel, secRadioPanel);
      JLabel portLabel = new JLabel(Messages.getMessage("OrderEntry", "Port"));
      portLabel.setFont(f);
      // loadConfig overwrites this editor's value only when the config holds a port above 0.
      portField = new IntegerEditor("smtp_port", 465, 1, 65534);
      portField.setHeight2(fieldHeight);
      portField.setFont(f);
      portField.setPadding(8);
      portRow = createRow(portLabel, portField);
      int fn2Length = getFontMetrics(f).stringWidth("WW") + 40;
      JLabel connectionTimoutLabel = new JLabel(Messages.getMessage("Properties", "id_connection"));
      connectionTimoutLabel.setFont(f);
      // The timeout editors show seconds: loadConfig divides the config's millisecond values by
      // 1000, saveConfig multiplies back, and setMinimum(10) puts each floor at 10.
      connectionTimeoutField = new IntegerEditor("connection timout", 10);
      connectionTimeoutField.setMinimum(10);
      connectionTimeoutField.moveBy(fn2Length, fieldHeight);
      connectionTimeoutField.setFont(f);
      JLabel readTimoutLabel = new JLabel(Messages.getMessage("Properties", "id_read"));
      readTimoutLabel.setFont(f);
      readTimeoutField = new IntegerEditor("read timout", 10);
      readTimeoutField.setMinimum(10);
      readTimeoutField.moveBy(fn2Length, fieldHeight);
      readTimeoutField.setFont(f);
      JLabel writeTimoutLabel = new JLabel(Messages.getMessage("Properties", "id_write"));
      writeTimoutLabel.setFont(f);
      writeTimeoutField = new IntegerEditor("write timout", 10);
      writeTimeoutField.setMinimum(10);
      writeTimeoutField.moveBy(fn2Length, fieldHeight);
      writeTimeoutField.setFont(f);
      ComponentPanel timeoutsPanel = new ComponentPanel();
      timeoutsPanel.setFont(f);
      timeoutsPanel.setLayout(new BoxLayout(timeoutsPanel, BoxLayout.X_AXIS));
      timeoutsPanel.add(connectionTimoutLabel);
      timeoutsPanel.add(connectionTimeoutField);
      timeoutsPanel.add(Box.createHorizontalStrut(5));
      timeoutsPanel.add(readTimoutLabel);
      timeoutsPanel.add(readTimeoutField);
      timeoutsPanel.add(Box.createHorizontalStrut(5));
      timeoutsPanel.add(writeTimoutLabel);
      timeoutsPanel.add(writeTimeoutField);
      JLabel timeoutsLabel = new JLabel(Messages.getMessage("Properties", "id_timeouts"));
      timeoutsLabel.setFont(f);
      timeoutsRow = createRow(timeoutsLabel, timeoutsPanel);
      JLabel usernameLabel = new JLabel(Messages.getMessage("General", "id_settings_username"));
      usernameLabel.setFont(f);
      usernameField = new JTextField();
      usernameField.setFont(f);
      usernameField.setPreferredSize(fieldDimension);
      usernameField.setMaximumSize(fieldDimension);
      usernameRow = createRow(usernameLabel, usernameField);
      JLabel passwordLabel = new JLabel(Messages.getMessage("General", "id_settings_password"));
      passwordLabel.setFont(f);
      passwordField = new JPasswordField();
      passwordField.setFont(f);
      passwordField.setPreferredSize(fieldDimension);
      passwordField.setMaximumSize(fieldDimension);
      passwordRow = createRow(passwordLabel, passwordField);
      // Null unless isTestEnabled approves; layoutComponents, destroy and the enable/disable
      // methods skip a null row or button.
      testRow = createTestRow();
      // Seeds senderEmail and receiverEmail from the SmtpConfig singleton, not from the config
      // passed to the constructor.
      loadEmails();
    } catch (Exception e) {
      ErrorReporter.report(e, getClass());
    } 
  }
  
  private void loadEmails() {
    senderEmail = (SmtpConfig.getInstance().getStoredSenderEmail());
    receiverEmail = (SmtpConfig.getInstance().getStoredRecipientEmail());
  }
  
  /**
   * Builds one horizontal row with 5-pixel margins around the label, then horizontal glue that
   * takes all spare width, so the label sits at the left and the field at the right edge of every
   * row.
   */
  private ComponentPanel createRow(Component component, Component field) {
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.setFont(getFont());
    panel.add(Box.createHorizontalStrut(5));
    panel.add(component);
    panel.add(Box.createHorizontalStrut(5));
    panel.add(Box.createHorizontalGlue());
    panel.add(field);
    panel.add(Box.createHorizontalStrut(5));
    return panel;
  }
  
  /**
   * Stacks the rows top to bottom with 5-pixel gaps; the test row is added only when it exists,
   * and the final vertical glue absorbs extra height so the rows stay packed at the top.
   */
  private void layoutComponents() {
    try {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(Box.createVerticalStrut(5));
      add(senderRow);
      add(Box.createVerticalStrut(5));
      add(recipientRow);
      add(Box.createVerticalStrut(5));
      add(hostRow);
      add(Box.createVerticalStrut(5));
      add(securityRow);
      add(Box.createVerticalStrut(5));
      add(portRow);
      add(Box.createVerticalStrut(5));
      add(timeoutsRow);
      add(Box.createVerticalStrut(5));
      add(usernameRow);
      add(Box.createVerticalStrut(5));
      add(passwordRow);
      add(Box.createVerticalStrut(5));
      if (testRow != null) {
        add(testRow);
        add(Box.createVerticalStrut(5));
      } 
      add(Box.createVerticalGlue());
    } catch (Exception e) {
      ErrorReporter.report(e, getClass());
    } 
  }
  
  /**
   * Returns a row with the test button centred between two glues, or null when testing is not
   * enabled, in which case testButton also stays null.
   */
  private ComponentPanel createTestRow() {
    if (!isTestEnabled())
      return null; 
    // Same height rule as buildComponents, so the button matches the text fields.
    int fieldHeight = getFontMetrics(getFont()).getHeight() + 6;
    testButton = new ComponentButton("Test smtp butotn");
    testButton.setText("Test");
    testButton.setFixedSize(100, fieldHeight);
    testButton.setToolTipText("Only for eclipse");
    testButton.addActionListener(new TestButtonListener(this));
    add(testButton);
    ComponentPanel p = new ComponentPanel();
    p.setFont(getFont());
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(Box.createHorizontalGlue());
    p.add(testButton);
    p.add(Box.createHorizontalGlue());
    return p;
  }
  
  // The test button is offered in Eclipse builds, or when test_smtp.xml in the settings folder has enabled="true".
  private boolean isTestEnabled() {
    if (AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
      return true; 
    XmlFile f = new XmlFile(CVSApplication.getSettingsFolder() + "test_smtp.xml");
    XmlNode node = f.load();
    if (node != null)
      if (node.getAttribute("enabled").equalsIgnoreCase("true"))
        return true;  
    return false;
  }
  
  /**
   * Copies config values into the widgets; null strings leave the field's current content.
   */
  private void loadConfig(SmtpConfig config) {
    if (config == null)
      return; 
    try {
      if (config.getStoredSenderEmail() != null)
        senderField.setText(config.getStoredSenderEmail()); 
      if (config.getStoredRecipientEmail() != null)
        receiverField.setText(config.getStoredRecipientEmail()); 
      if (config.getHost() != null)
        hostField.setText(config.getHost()); 
      switch (config.getSecurity()) {
        case NONE:
          this.noneRadio.setSelected(true);
          break;
        case TLS:
          this.tlsRadio.setSelected(true);
          break;
        case STARTTLS:
          this.starttlsRadio.setSelected(true);
          break;
      } 
      if (config.getPort() > 0)
        portField.setValue(config.getPort()); 
      // Stored timeouts are milliseconds and the editors show seconds; integer division truncates,
      // e.g. 30000 becomes 30 and 1500 becomes 1.
      connectionTimeoutField.setValue(config.getConnectionTimeout() / 1000);
      readTimeoutField.setValue(config.getReadTimeout() / 1000);
      writeTimeoutField.setValue(config.getWriteTimeout() / 1000);
      if (config.getUsername() != null)
        usernameField.setText(config.getUsername()); 
      if (config.getPassword() != null)
        passwordField.setText(config.getPassword()); 
      if (config.isUseDefaultSender()) {
        defaultSenderRadio.setSelected(true);
      } else {
        customSenderRadio.setSelected(true);
      } 
      if (config.isUseDefaultRecipient()) {
        defaultReceiverRadio.setSelected(true);
      } else {
        customReceiverRadio.setSelected(true);
      } 
    } catch (Exception e) {
      ErrorReporter.report(e, getClass());
    } 
  }
  
  /**
   * Writes the widget state into config; does nothing for a null config or while canClose()
   * returns true. A failure is reported, not thrown, so setters that ran before it keep their
   * values.
   */
  public void saveConfig(SmtpConfig config) {
    if (config == null || canClose())
      return; 
    try {
      config.setPort(portField.getValue());
      // Addresses come from senderEmail and receiverEmail rather than the text fields; null
      // becomes an empty string and other values are trimmed.
      String sender = senderEmail;
      config.setSenderEmail((sender == null) ? "" : sender.trim());
      config.setUseDefaultSender(defaultSenderRadio.isSelected());
      String recipient = receiverEmail;
      config.setRecipientEmail((recipient == null) ? "" : recipient.trim());
      config.setUseDefaultRecipient(defaultReceiverRadio.isSelected());
      config.setHost(hostField.getText().trim());
      // If no security radio is selected, the config keeps its previous mode.
      if (noneRadio.isSelected()) {
        config.setSecurity(SmtpSecurity.NONE);
      } else if (tlsRadio.isSelected()) {
        config.setSecurity(SmtpSecurity.TLS);
      } else if (starttlsRadio.isSelected()) {
        config.setSecurity(SmtpSecurity.STARTTLS);
      } 
      // Seconds back to milliseconds, e.g. 30 becomes 30000.
      config.setConnectionTimeout(connectionTimeoutField.getValue() * 1000);
      config.setReadTimeout(readTimeoutField.getValue() * 1000);
      config.setWriteTimeout(writeTimeoutField.getValue() * 1000);
      config.setUsername(usernameField.getText().trim());
      // The password is stored exactly as typed, without the trimming applied to username and
      // host.
      config.setPassword(new String(passwordField.getPassword()));
      EventReporter.report("SMTP server config was changed", getClass());
    } catch (Exception e) {
      ErrorReporter.report(e, getClass());
    } 
  }
  
  @Override
  public void actionPerformed(String which) {
    onRadioSelected(which);
  }
  
  /**
   * Runs for each address-radio click. A branch fires only when the named radio is also the
   * selected one: a custom radio enables its field and restores the last known address, a default
   * radio disables the field and shows the config's default sender address.
   */
  private void onRadioSelected(String which) {
    try {
      SmtpConfig config = SmtpConfig.getInstance();
      // These names must equal the ones given to the radios in buildComponents, character for
      // character.
      if (isCustomSender() && which.equals("Custom sender radio")) {
        senderField.setEnabled(true);
        String sender = senderEmail;
        if (sender == null)
          sender = ""; 
        senderField.setText(sender);
      } else if (isCustomReceiver() && which.equals("Custom receiver radio")) {
        receiverField.setEnabled(true);
        String receiver = receiverEmail;
        if (receiver == null)
          receiver = ""; 
        receiverField.setText(receiver);
      } else if (defaultSenderRadio.isSelected() && which.equals("Default sender radio")) {
        senderField.setEnabled(false);
        senderField.setText(config.getDefaultSenderEmail());
      } else if (defaultReceiverRadio.isSelected() && which.equals("Default reciever radio")) {
        receiverField.setEnabled(false);
        receiverField.setText(config.getDefaultSenderEmail());
      } 
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "SMTP Config Panel - Update");
    } 
  }
  
  private boolean isCustomReceiver() {
    return customReceiverRadio.isSelected();
  }
  
  private boolean isCustomSender() {
    return customSenderRadio.isSelected();
  }
  
  /**
   * Turns off every input, plus the test button when it exists.
   */
  protected void disableComponents() {
    try {
      defaultSenderRadio.setEnabled(false);
      customSenderRadio.setEnabled(false);
      defaultReceiverRadio.setEnabled(false);
      customReceiverRadio.setEnabled(false);
      noneRadio.setEnabled(false);
      tlsRadio.setEnabled(false);
      starttlsRadio.setEnabled(false);
      usernameField.setEnabled(false);
      senderField.setEnabled(false);
      receiverField.setEnabled(false);
      hostField.setEnabled(false);
      portField.setEnabled(false);
      connectionTimeoutField.setEnabled(false);
      readTimeoutField.setEnabled(false);
      writeTimeoutField.setEnabled(false);
      usernameField.setEnabled(false);
      passwordField.setEnabled(false);
      if (testButton != null)
        testButton.setEnabled(false); 
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "SMTP Config Panel - Disable components");
    } 
  }
  
  /**
   * Re-enables the controls, but each address field only when its custom radio is selected,
   * matching the state onRadioSelected sets.
   */
  protected void enableComponents() {
    try {
      defaultSenderRadio.setEnabled(true);
      customSenderRadio.setEnabled(true);
      defaultReceiverRadio.setEnabled(true);
      customReceiverRadio.setEnabled(true);
      noneRadio.setEnabled(true);
      tlsRadio.setEnabled(true);
      starttlsRadio.setEnabled(true);
      usernameField.setEnabled(true);
      senderField.setEnabled(isCustomSender());
      receiverField.setEnabled(isCustomReceiver());
      hostField.setEnabled(true);
      portField.setEnabled(true);
      connectionTimeoutField.setEnabled(true);
      readTimeoutField.setEnabled(true);
      writeTimeoutField.setEnabled(true);
      usernameField.setEnabled(true);
      passwordField.setEnabled(true);
      if (testButton != null)
        testButton.setEnabled(true); 
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "SMTP Config Panel - Enable components");
    } 
  }
}
