/*
 * Pop-up test form that turns the typed fields into an XML news-message and injects it into the
 * news handler. The constructor creates the shared Date, formatter and zone before buildLayout,
 * because buildLayout already uses them to fill the time stamp field. Each inject command rebuilds
 * currentMessage from the fields through buildNewsMessage and then hands it to sendMessage, so
 * these two calls must stay in that order. A build may also rewrite the id field and the time
 * stamp field, so repeated injections advance the id and refresh the time.
 */
package CVS.quotes;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
* Class: TestNewsWindow.
*/
public class TestNewsWindow extends PopupContent {

  /**
   * The id is written as the id attribute and appended to the headline; when auto-increment is on,
   * it is also parsed as an int and bumped after each build.
   */
  private JTextField newsIdField;
  private CVSCheckBox autoIncrementBox;
  private JTextField categoriesField;
  private JTextField searchCategoriesField;
  private JTextField headlineField;
  private JTextArea bodyArea;

  /**
   * Package-private rather than private, so TimeToggleListener can enable it. Its enabled state
   * decides whether a build uses the typed time or the current GMT time.
   */
  JTextField timeStampField;

  private ControlPane buttonPanel;
  /**
   * Holds the last message built. It stays null until the first build, which is the case
   * sendMessage checks for.
   */
  private XmlNode currentMessage;

  private Date currentDate;
  private SimpleDateFormat dateFormat;
  private TimeZone timeZone;

  // build
  /**
  * Constructor.
  */
  public TestNewsWindow() {
    super();
    setTitle("Test News Updates");
    setWindowType(2);

    // create
    currentDate = new Date();
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    timeZone = TimeZone.getDefault();
    buttonPanel = new ControlPane(0);

    // build layout
    buildLayout();
  }

  /**
  * Releases all used references.
  */
  @Override
  public void release() {
    // When canClose() is true this returns before either the superclass or the button panel is
    // released.
    if (canClose())
      return;

    super.release();

    // remove references
    buttonPanel.release();
  }

  // build
  /**
  * Build this panel's layout.
  */
  private void buildLayout() {
    // create components
    newsIdField = new JTextField("25000");
    newsIdField.setPreferredSize(new Dimension(100, 10));
    autoIncrementBox = new CVSCheckBox("", "Autoincrement Id");
    autoIncrementBox.setSelected(true);
    categoriesField = new JTextField("ENERGY,METALS,COMMENTS,GRAIN");
    // At build time the entries are split on commas, upper-cased and trimmed, so this default
    // yields GAS31TRUE, OIL31TRUE and [QT]31TRUE.
    searchCategoriesField = new JTextField("gas31true, oil31true, [QT]31true");
    searchCategoriesField.setEditable(true);
    timeStampField = new JTextField();
    // Disabled means no custom time: each build then stamps the current GMT time and writes it
    // back into this field.
    timeStampField.setEnabled(false); // set default
    long now = System.currentTimeMillis();
    // The formatter works in the default zone. Subtracting that zone's offset at this instant
    // makes the text read as GMT wall-clock time. For a zone at +1 hour, the offset is 3,600,000
    // ms and the shown time is one hour behind local time.
    currentDate.setTime(now - timeZone.getOffset(now)); // GMT
    timeStampField.setText(dateFormat.format(currentDate));
    CVSCheckBox enableTimeBox = new CVSCheckBox("enableTime", "Custom Time");
    enableTimeBox.setSelected(false); // set default
    enableTimeBox.addCheckListener(new TimeToggleListener(this));
    // reuters test string:
    headlineField = new JTextField("[REUTERS]*TOP NEWS* Natural Resources");
    bodyArea = new JTextArea("TEST TEST TEST \nTEST from News UPDATES WINDOW");
    bodyArea.setLineWrap(true);
    bodyArea.setEnabled(true);
    bodyArea.setPreferredSize(new Dimension(300, 80));

    // create container
    ComponentPanel container = new ComponentPanel();
    // One constraints object is reused for every cell. GridBagLayout keeps a copy on each add, so
    // a field such as insets.top, fill or gridwidth set for one cell carries over to later cells
    // until it is set again.
    container.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();

    // add News ID
    // column 0
    AutoSizeLabel newsIdTag = new AutoSizeLabel("News ID:");
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(15, 5, 5, 5);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    container.add(newsIdTag, constraints);
    // column 1
    constraints.gridx = 1;
    constraints.insets.top = 10;
    constraints.fill = GridBagConstraints.BOTH;
    container.add(newsIdField, constraints);
    // column 2
    constraints.gridx = 2;
    constraints.insets.top = 5;
    constraints.fill = GridBagConstraints.NONE;
    container.add(autoIncrementBox, constraints);

    constraints.gridx = 1;
    constraints.gridy = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    container.add(timeStampField, constraints);
    constraints.gridx = 2;
    container.add(enableTimeBox, constraints);
    // Category
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.insets.top = 10;
    container.add(new AutoSizeLabel("Category:"), constraints);
    constraints.gridx = 1;
    constraints.insets.top = 7;
    // The field spans columns 1 and 2 to reach the right edge of the check boxes. gridwidth must
    // go back to 1 before the next label.
    constraints.gridwidth = 2;
    container.add(categoriesField, constraints);
    // Search
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.insets.top = 10;
    constraints.gridwidth = 1;
    container.add(new AutoSizeLabel("Search:"), constraints);
    constraints.gridx = 1;
    constraints.insets.top = 7;
    constraints.gridwidth = 2;
    container.add(searchCategoriesField, constraints);
    // Headline
    constraints.gridx = 0;
    constraints.gridy = 4;
    constraints.insets.top = 10;
    constraints.gridwidth = 1;
    container.add(new AutoSizeLabel("Headline:"), constraints);
    constraints.gridx = 1;
    constraints.insets.top = 7;
    constraints.gridwidth = 2;
    container.add(headlineField, constraints);
    // Story
    constraints.gridx = 0;
    constraints.gridy = 5;
    constraints.insets.top = 10;
    // The story area spans all three columns with no label. It keeps fill HORIZONTAL from row 1,
    // so it widens but keeps its 80 pixel preferred height.
    constraints.gridwidth = 3;
    container.add(bodyArea, constraints);

    // add controls
    buttonPanel.addTextButton("Inject", "Inject");
    buttonPanel.addTextButton("Inject 99", "Inject 99");
    buttonPanel.addTextButton("End Test", "End Test");
    buttonPanel.addListener(getActionListener());
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));

    // add container
    setLayout(new BorderLayout());
    add(container, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  // listeners
  /**
  *
  * @param command String
  */
  @Override
  protected void onCommand(String command) {
    if (command.equals("Ok"))
      handleClose();
    else if (command.equals("Inject")) {
      // Build comes first because sendMessage reads currentMessage, which would otherwise still be
      // the previous message or null.
      buildNewsMessage();
      sendMessage();
    }
    else if (command.equals("Inject 99")) {
      // Each round builds a fresh message. With auto-increment on and id 25000, the messages carry
      // ids 25000 to 25098 and the field ends at 25099; without custom time, each round also takes
      // a new time stamp.
      for (int i = 0; i < 99; i++) {
        buildNewsMessage();
        sendMessage();
      }
    }
    else if (command.equals("End Test")) {
      hide();
      release();
    }
    else {
      // Other commands still rebuild the message, which advances the id when auto-increment is on,
      // before the superclass handles them.
      buildNewsMessage();
      super.onCommand(command);
    }
  }

  /**
  * Sends the current news message to the news handler.
  */
  private void sendMessage() {
    if (currentMessage == null)
    return;

    // get news handler
    NewsApi2 handler = ServiceLocator.getInstance ().getNewsHandler();

    // send message
    handler.inject(currentMessage);
  }

  // build
  /**
  * Create a News Message.
  */
  private void buildNewsMessage() {
    currentMessage = new XmlNode("news-message");

    // add timestampe if it's enabled
    if (timeStampField.isEnabled())
      currentMessage.setAttribute("transmission-date-time-stamp",
                                  timeStampField.getText());
    // else use default (current time stamp
    else {
      // This uses the same GMT shift as buildLayout. The stamp is copied into the disabled field,
      // so it shows what was last sent.
      long now = System.currentTimeMillis();
      currentDate.setTime(now - timeZone.getOffset(now)); // GMT
      String date = dateFormat.format(currentDate);
      currentMessage.setAttribute("transmission-date-time-stamp", date);
      timeStampField.setText(date);
    }

    // set Create or update Attribute
    currentMessage.setAttribute("news-action", NewsAction.NEWS_MODIFY.toString());

    // set news id
    currentMessage.setAttribute("id", newsIdField.getText());
    // create news doc node
    XmlNode doc = new XmlNode("news-doc");
    currentMessage.addChild(doc);
    // add headline node
    XmlNode headline = new XmlNode("headline");
    doc.addChild(headline);
    // The headline ends with the id, e.g. "[REUTERS]*TOP NEWS* Natural Resources25000", so each
    // injected item gets a distinct headline.
    headline.setCdata(headlineField.getText() + newsIdField.getText());
    // create categories node
    XmlNode categories = new XmlNode("categories");
    doc.addChild(categories);

    // build categories
    try {
      // The default text gives four c children, ENERGY, METALS, COMMENTS and GRAIN, in the order
      // typed.
      String strCategories = categoriesField.getText();
      if (strCategories != null) {
        // get all single categories
        String[] arrCateg = strCategories.split(",");
        // use them to create childs
        if (arrCateg.length > 0) {
          for (int i = 0; i < arrCateg.length; i++) {
            // convert news category to upper case
            String category = arrCateg[i].toUpperCase().trim();
            // Blank pieces from input such as "A,,B" or a trailing comma trim to empty and are
            // skipped.
            if (!category.equals("")) { // dont add empty ones
              // add child node
              XmlNode child = new XmlNode("c");
              child.setText(category);
              categories.addChild(child);
            }
          }
        }
      }
    } catch (Throwable thr) {
      // A failure here is reported and the build goes on, leaving the categories node with only
      // the children added so far.
      ErrorReporter.report(thr, getClass(),
               "CVSTestNewsUpdatesWindow - createXMLNode() - build categories node");
    }

    // add body node
    XmlNode body = new XmlNode("body");
    body.setCdata(bodyArea.getText());
    doc.addChild(body);

    // create search categories nodes
    XmlNode searchCategories = new XmlNode("searchCategories");
    doc.addChild(searchCategories);

    // build search categories
    try {
      String strCategories = searchCategoriesField.getText();
      if (strCategories != null) {
        // get all single categories
        String[] arrCateg = strCategories.split(",");
        // use them to create childs
        for (int i = 0; i < arrCateg.length; i++) {
      // convert news category to upper case
          String category = arrCateg[i].toUpperCase().trim();
          if (!category.equals("")) { // dont add empty ones
            // add child node
            XmlNode child = new XmlNode("c");
            child.setText(category);
            searchCategories.addChild(child);
          }
        }
      }
    }
    catch (Throwable thr) {
      ErrorReporter.report(thr, getClass(),
        "CVSTestNewsUpdatesWindow - createXMLNode() - build search categories node");
    }

    // create sequence number node
    XmlNode sequenceNumber = new XmlNode("sequence-number");
    doc.addChild(sequenceNumber);
    sequenceNumber.setText("1024:189407");
    // priority node
    XmlNode pri = new XmlNode("priority");
    doc.addChild(pri);
    pri.setText("1");

    // auto increment news id
    if (autoIncrementBox.isSelected()) {
      // This runs after the id was written into the message, so the message keeps the old id while
      // the field shows the next one. A non-numeric id makes parseInt throw NumberFormatException
      // here, outside either try block.
      int id = Integer.parseInt(newsIdField.getText());
      newsIdField.setText("" + ++id);
    }
  }
}
