/*
 * A wizard screen for the service named by CVSModulesFactory.getFoneName. It shows server host and
 * port on one side and, on the other, a choice between a service account and the current user,
 * with account number and access code fields. init creates the fields and radios that
 * createContentPanel lays out and dispose releases. onReady fills the fields from the server
 * settings file and the login file. onReset writes host and port back into the server settings and
 * either saves or deletes the login file. onCommand enables the account fields only while the
 * service-user radio is chosen.
 */
package CVS.wizard;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.editors.PasswordField;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.serverconfig.ServerSettings;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

class InfolineStep
  extends WizardScreen
{
  /**
   * The file holding host and port, read and written through ServerSettings.
   */
  private static final String serverSettingsPath = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "infoline_server.xml";
  /**
   * The login file with account_nr and access_code attributes. saveLogin writes it only when the
   * service-user radio is selected and deletes it otherwise.
   */
  private static final String loginSettingsPath = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "infoline_login.cvs";

  public InfolineStep(String name,String dialogTitle,byte buttonMode,boolean forced)
  {
    // The title comes from the Properties bundle and the header from the service name. Name,
    // button mode and forced pass through unchanged.
    super(name,Messages.getMessage("Properties"," id_real_time_audio_config"),CVSModulesFactory.getFoneName(),buttonMode,forced);
  }

  //---------------------------------------------------------------------------
  //	body related data
  //---------------------------------------------------------------------------

  private EditorField hostField;
  /**
   * The four fields are created in init, sized and placed by createContentPanel, and filled or
   * read by the settings methods.
   */
  private IntegerField2 portField;
  private EditorField userNameField;
  private PasswordField passwordField;

  /**
   * The radios' first constructor arguments are the command names that onCommand tests.
   */
  private RadioButton infolineUserRadio;
  private RadioButton currentUserRadio;

  //---------------------------------------------------------------------------
  //	implementing WizardScreen
  //---------------------------------------------------------------------------

  @Override
  protected void init()
  {
    // createContentPanel and dispose dereference the fields and radios created here, so both
    // require init to have run.
    super.init();

    this.hostField = new EditorField("HOST");
    this.portField = new IntegerField2("PORT");
    this.userNameField = new EditorField("USER_NAME");
    this.passwordField = new PasswordField("PASSWORD");

    //-----radio buttons
    HashMap parameters = new HashMap(1);
    parameters.put("service",CVSModulesFactory.getFoneName());
    // The visible label embeds the service name. createContentPanel later searches the screen
    // message for this exact text.
    this.infolineUserRadio = new RadioButton("Infoline User",Messages.getMessage("Properties","id_service_user",parameters));
    this.infolineUserRadio.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // Labelled with the logged-in user name from ServiceLocator, which the screen message is also
    // searched for.
    this.currentUserRadio = new RadioButton("Current User", ServiceLocator.getInstance().getUserName());
    this.currentUserRadio.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    //-----constraints
    this.portField.setMinimum(0);
    this.portField.setMaximum(65535);

    //-----add listeners here
    this.infolineUserRadio.addActionListener(this.getActionListener());
    // dispose removes the listener by calling getActionListener again, so that call must return
    // this same instance.
    this.currentUserRadio.addActionListener(this.getActionListener());

    //-----group together the radio buttons
    RadioGroup group = new RadioGroup();
    group.addRadio(this.infolineUserRadio);
    group.addRadio(this.currentUserRadio);
    // The current user stays the default until fireGoBack reads stored login data.
    this.currentUserRadio.setSelected(true);
  }

  @Override
  public void dispose()
  {
    // Disposal runs only when canClose reports false; otherwise nothing is done, not even
    // super.dispose.
    if (this.canClose())
    {
      return;
    }

    //-----remove the listeners
    this.infolineUserRadio.removeActionListener(this.getActionListener());
    this.currentUserRadio.removeActionListener(this.getActionListener());

    //-----dispose the inner components
    this.currentUserRadio.dispose();
    this.infolineUserRadio.dispose();
    this.passwordField.dispose();
    this.userNameField.dispose();
    this.hostField.dispose();
    this.portField.dispose();

    //-----invoke super
    super.dispose();
  }

  @Override
  protected ComponentPanel createContentPanel()
  {
    //-----create the content panel
    ComponentPanel panel = new ComponentPanel();
    panel.setBackground(Color.WHITE);

    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    // Every edit field is made one line of the plain font tall plus 6 pixels. For a 15-pixel line
    // height, that gives 21.
    int bestRowHeight = FallbackFont.getMetrics(font).getHeight() + 6;

    //-----Server settings panel
    ComponentPanel serverPanel = new ComponentPanel();

    ComponentPanel hostPanel = null;
    ComponentPanel portPanel = null;
    {
      //---host row
      {
        hostPanel = new ComponentPanel();
        hostPanel.setLayout(new BoxLayout(hostPanel,BoxLayout.X_AXIS));
        String uiText = Messages.getMessage("Properties","Host :");
        JLabel hostLabel = new JLabel(uiText);
        hostLabel.setFont(font);
        hostPanel.add(hostLabel);
        hostPanel.add(Box.createHorizontalGlue());
        hostPanel.add(this.hostField);
        hostPanel.setBackground(Color.WHITE);

        this.hostField.setFont(font);
        // Host text is right-aligned in a 20-column field. The port field below gets 4 columns.
        this.hostField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.hostField.setHeight(bestRowHeight);
        this.hostField.setColumns(20);
      }

      //---port row
      {
        ComponentPanel tempPortPanel = new ComponentPanel();
        tempPortPanel.setLayout(new BoxLayout(tempPortPanel,BoxLayout.X_AXIS));
        String uiText = Messages.getMessage("Properties","Port :");
        JLabel portLabel = new JLabel(uiText);
        portLabel.setFont(font);
        tempPortPanel.add(portLabel);
        tempPortPanel.add(Box.createHorizontalGlue());
        tempPortPanel.add(this.portField);
        tempPortPanel.setBackground(Color.WHITE);
        portPanel = tempPortPanel;

        this.portField.setFont(font);
        this.portField.setHeight(bestRowHeight);
        this.portField.setColumns(4);
      }

      //---fill in the data
      TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("General","id_settings_server_repository"));
      border.setTitleFont(font);
      // A titled border with 5 pixels of inner padding. The rows stack vertically with a 10-pixel
      // gap, and glue underneath keeps them at the top.
      serverPanel.setBorder(BorderFactory.createCompoundBorder(border,BorderFactory.createEmptyBorder(5,5,5,5)));
      serverPanel.setLayout(new BoxLayout(serverPanel,BoxLayout.Y_AXIS));
      serverPanel.add(hostPanel);
      {
        serverPanel.add(Box.createVerticalStrut(10));
      }
      serverPanel.add(portPanel);
      serverPanel.add(Box.createVerticalGlue());
      serverPanel.setBackground(Color.WHITE);
    }

    //-----Login settings panel
    ComponentPanel loginPanel = new ComponentPanel();

    //-----infoline user row (radio buttons)
    {
      ComponentPanel infolineUserPanel = new ComponentPanel();
      infolineUserPanel.setLayout(new BoxLayout(infolineUserPanel,BoxLayout.X_AXIS));
      // Both radios share one row, pushed to opposite ends by the glue between them.
      infolineUserPanel.add(this.infolineUserRadio);
      infolineUserPanel.add(Box.createHorizontalGlue());
      infolineUserPanel.add(this.currentUserRadio);
      this.infolineUserRadio.setBackground(Color.WHITE);
      this.currentUserRadio.setBackground(Color.WHITE);
      infolineUserPanel.setBackground(Color.WHITE);

      //-----user name row
      ComponentPanel rowPanel = new ComponentPanel();
      rowPanel.setLayout(new BoxLayout(rowPanel,BoxLayout.X_AXIS));
      this.userNameField.setFont(font);
      this.userNameField.setHeight(bestRowHeight);
      this.userNameField.setColumns(10);
      String username = Messages.getMessage("Properties","Account Number:");
      JLabel loginLabel = new JLabel(username);
      loginLabel.setFont(font);
      rowPanel.add(loginLabel);
      rowPanel.add(Box.createHorizontalGlue());
      rowPanel.add(this.userNameField);
      rowPanel.setBackground(Color.WHITE);

      //-----password panel
      ComponentPanel passwordPanel = new ComponentPanel();
      passwordPanel.setLayout(new BoxLayout(passwordPanel,BoxLayout.X_AXIS));
      this.passwordField.setFont(font);
      this.passwordField.setHeight(bestRowHeight);
      this.passwordField.setColumns(10);
      String password = Messages.getMessage("Properties","Access Code:");
      JLabel passwordLabel = new JLabel(password);
      passwordLabel.setFont(font);
      passwordPanel.add(passwordLabel);
      passwordPanel.add(Box.createHorizontalGlue());
      passwordPanel.add(this.passwordField);
      passwordPanel.setBackground(Color.WHITE);

      //-----fill in the data
      TitledBorder border = BorderFactory.createTitledBorder(Messages.getMessage("General","id_settings_login"));
      border.setTitleFont(font);
      loginPanel.setLayout(new BoxLayout(loginPanel,BoxLayout.Y_AXIS));
      // The same titled-border-and-padding pattern as the server panel, holding the radio row,
      // account row and code row with 10-pixel gaps.
      loginPanel.setBorder(BorderFactory.createCompoundBorder(border,BorderFactory.createEmptyBorder(5,5,5,5)));
      loginPanel.add(infolineUserPanel);
      {
        loginPanel.add(Box.createVerticalStrut(10));
      }
      loginPanel.add(rowPanel);
      {
        loginPanel.add(Box.createVerticalStrut(10));
      }
      loginPanel.add(passwordPanel);
      loginPanel.add(Box.createVerticalGlue());
      loginPanel.setBackground(Color.WHITE);

    }

    //-----Create the middle row, which contains the settings panels
    ComponentPanel middlePanel = new ComponentPanel();
    // The server and login panels split the center area into two equal columns.
    middlePanel.setLayout(new GridLayout(1,2));
    middlePanel.add(serverPanel);
    middlePanel.add(loginPanel);

    //-----info text
    StyledTextPanel textPane = new StyledTextPanel();

    //-----create a text
    textPane.startBlock((byte) 3);
    HashMap parameters = new HashMap(3);
    parameters.put("lineSeparator","\n");
    // Both radio labels are passed in so the message can name them. The code below then finds
    // those labels in the text to set them apart.
    parameters.put("infolineUser",this.infolineUserRadio.getText());
    parameters.put("currentUser",this.currentUserRadio.getText());
    String text = Messages.getMessage("Properties","id_infoline_screen_message",parameters);
    // Splits the text into five pieces: everything before the service-user label; the label itself
    // (appended with true); the rest up to the last line break; then, in a new block, from that
    // line break to the current-user label; and that label to the end (again with true). For
    // example, "Use X here\nOr Y." with labels X and Y gives "Use ", "X", " here", "\nOr " and
    // "Y.".
    if (text!=null && text.indexOf("\n")!=-1)
    {
      textPane.startBlock((byte) 3);
      // The service-user label must occur before the last line break, and the current-user label
      // after it. Otherwise indexOf gives -1 or an inverted range, and substring throws
      // StringIndexOutOfBoundsException.
      textPane.appendText(text.substring(0,text.indexOf(this.infolineUserRadio.getText())));
      textPane.appendText(text.substring(text.indexOf(this.infolineUserRadio.getText()),text.indexOf(this.infolineUserRadio.getText()) + this.infolineUserRadio.getText().length()),true);
      textPane.appendText(text.substring(text.indexOf(this.infolineUserRadio.getText()) + this.infolineUserRadio.getText().length(),text.lastIndexOf("\n")));
      textPane.startBlock((byte) 1);
      textPane.appendText(text.substring(text.lastIndexOf("\n"),text.indexOf(this.currentUserRadio.getText(),text.lastIndexOf("\n"))));
      textPane.appendText(text.substring(text.indexOf(this.currentUserRadio.getText(),text.lastIndexOf("\n")),text.length()),true);
    }

    //-----pass it to a message panel
    ComponentPanel infoPanel = new InfoPanel2(textPane);
    infoPanel.setBackground(Color.WHITE);

    //-----store the info panel to a row for centering
    ComponentPanel topRow = new ComponentPanel();
    topRow.setLayout(new BoxLayout(topRow,BoxLayout.X_AXIS));
    topRow.add(Box.createHorizontalGlue());
    topRow.add(infoPanel);
    topRow.add(Box.createHorizontalGlue());
    topRow.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    topRow.setBackground(Color.WHITE);

    //-----layout the new panel
    panel.setLayout(new BorderLayout());
    panel.add(topRow,BorderLayout.NORTH);
    panel.add(middlePanel,BorderLayout.CENTER);

    //-----return the panel
    return panel;
  }

  @Override
  protected void onReady()
  {
    //-----load the server and login settings
    this.fireConfigurationCompleted();
    this.fireGoBack();
  }

  @Override
  protected void onReset()
  {
    //-----save the server and login settings
    this.fireConfigurationCanceled();
    this.saveLogin();
  }

  //---------------------------------------------------------------------------
  //	inner functions
  //---------------------------------------------------------------------------

  private void fireConfigurationCompleted()
  {
    // Copies the primary host and port from the server settings file into the fields.
    ServerSettings settings = new ServerSettings(serverSettingsPath);
    settings.load();
    this.hostField.setText(settings.getPrimaryHost());
    this.portField.setValue(settings.getPrimaryPort());
  }

  private void fireConfigurationCanceled()
  {
    //-----apply the settings
    ServerSettings settings = new ServerSettings(serverSettingsPath);
    // Stores the current field values as primary host and port on the loaded ServerSettings, so
    // other stored settings are kept.
    settings.load();
    settings.setPrimary(this.hostField.getText(),this.portField.getValue());
    settings.save();
  }

  private void fireGoBack()
  {
    //-----load data from settings
    XmlFile file = new XmlFile(loginSettingsPath,true);
    // When load returns a document, its account_nr and access_code fill the fields and the
    // service-user radio is selected. Any Throwable, including the NullPointerException from a
    // null document, leads to the current-user selection instead.
    XmlNode dom = file.load();

    //---all of the nodes should be there
    try
    {
      String value = dom.getAttribute("account_nr");
      this.userNameField.setText(value);
      value = dom.getAttribute("access_code");
      this.passwordField.setPasswordText(value);
      this.infolineUserRadio.setSelected(true);
    }
    catch (Throwable ex)
    {
      //---something's wrong with the settings, just select current user
      this.currentUserRadio.setSelected(true);
    }
  }

  private void saveLogin()
  {
    XmlFile file = new XmlFile(loginSettingsPath,true);
    // With the current user chosen, no login data is kept, so the file is removed.
    if (!this.infolineUserRadio.isSelected())
    {
      //---just delete the xml file, its not needed
      file.delete();
      return;
    }

    //-----construct login XML data
    XmlNode dom = new XmlNode("login");
    // The attribute names match those read by fireGoBack.
    dom.setAttribute("account_nr",this.userNameField.getText());
    dom.setAttribute("access_code",this.passwordField.getPassword());

    file.save(dom);
  }

  @Override
  protected void onCommand(String groupName)
  {
    // Choosing the current user disables the account and code fields, and choosing the service
    // user enables them. Any other command goes to WizardScreen.
    if (groupName.equals("Current User"))
    {
      this.userNameField.setEnabled(false);
      this.passwordField.setEnabled(false);
    }
    else if (groupName.equals("Infoline User"))
    {
      this.userNameField.setEnabled(true);
      this.passwordField.setEnabled(true);
    }
    else
    {
      super.onCommand(groupName);
    }

  }
}
