/*
 * Builds a popup for adding, editing and removing the line inputs of a StudyDefinition, with one
 * tab per input. The constructor creates a tab for each existing line input. It then queues either
 * TabsStateUpdater or EmptyStateUpdater, and that task replaces the children of contentPanel with
 * the tab pane or a placeholder label. onCommand changes the definition at once on Add and Remove
 * and keeps the tabs in step with it, while Ok and Cancel only record confirmed and request a
 * close. buildPropertiesPanel builds each tab from an input's two property containers and attaches
 * the shared comboListener to combo boxes, and refreshSelectedTab rebuilds the selected tab in
 * place.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.InputDescriptor;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.indicators.BollingerBands;
import CVS.indicators.DonchianChannels;
import CVS.indicators.ElderAutoEnvelope;
import CVS.indicators.Envelopes;
import CVS.indicators.KeltnerChannel;
import CVS.indicators.movingaverage.KaufmanAdaptiveMovingAverage;
import CVS.indicators.movingaverage.T3MovingAverage;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

/**
 * Popup for editing the additional overlay components of an indicator
 */
class OverlayPanel extends PopupContent {

  // Action strings for the various buttons on the input window
  private static String ADD_ACTION = "Add";
  /**
   * These strings are the command strings given to the two BevelButtons and are compared in
   * onCommand, so changing one changes which branch a click reaches.
   */
  private static String REMOVE_ACTION = "Remove";

  // The configuration being edited
  private StudyDefinition config;
  // The apply / cancel buttons
  private OkCancelPane buttonBar;
  /**
   * Each tab title equals the name of its line input, and Remove and refreshSelectedTab use the
   * title to look the input up in config, so titles must stay equal to input names.
   */
  JTabbedPane tabs;
  /**
   * The updater tasks read this field and tabs directly and swap the child of contentPanel between
   * the tab pane and the placeholder label.
   */
  ComponentPanel contentPanel;

  private BevelButton addButton;
  private BevelButton removeButton;

  /**
   * Stays false until Ok is handled and is set back to false by Cancel.
   */
  private boolean confirmed;

  /**
   * One listener instance is attached to every combo box control in every tab.
   */
  private ComboChangeListener comboListener;

  /**
   * Sole constructor
   * 
   * @param config
   *          The configuration to edit
   */
  public OverlayPanel(StudyDefinition config) {
    // config is dereferenced a few lines below, so a null definition fails with
    // NullPointerException here.
    this.config = config;

    // Set the title of the dialog
    HashMap dictionary = new HashMap(1);
    // The map supplies the "indicator" substitution value for the localized title template.
    dictionary.put("indicator", config.getName());
    setTitle(Messages.getMessage("Charts", "overlay_components", dictionary));

    // Create the button pane
    buttonBar = new OkCancelPane(BoxLayout.X_AXIS, "Apply", "Cancel");
    // The button bar reports its clicks to the same action listener as the add and remove buttons.
    buttonBar.addListener(this.getActionListener());

    // The listener is created before any tab is built, because buildPropertiesPanel, called later
    // in this constructor, attaches it to combo boxes.
    comboListener = new ComboChangeListener(this);

    // SCROLL_TAB_LAYOUT keeps the tabs on a single row with scroll arrows instead of wrapping
    // them.
    tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    tabs.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    // Create the content pane
    contentPanel = new ComponentPanel();

    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = FallbackFont.getMetrics(defaultFont);
    // Create the add and remove buttons
    int height = metrics.getHeight() + 14;
    // The square button side is the font's line height plus 14, but never below 40; a 16-pixel
    // line height gives 30, so 40 is used, and a 32-pixel one gives 46.
    int size = Math.max(height, 40);
    addButton = new BevelButton(ADD_ACTION);
    addButton.setIcon(IconLoader.loadIcon("plus"));
    addButton.addFireListener(this.getActionListener());
    addButton.setToolTipText(Messages.getMessage("Charts", "Add Overlay"));
    addButton.setFixedSize(size, size);

    removeButton = new BevelButton(REMOVE_ACTION);
    removeButton.setIcon(IconLoader.loadIcon("minus"));
    removeButton.addFireListener(this.getActionListener());
    removeButton.setToolTipText(Messages.getMessage("Charts", "id_remove_overlay"));
    removeButton.setFixedSize(size, size);

    // Ensure the content pane is a reasonable size
    float scaleFactor = Math.max(defaultFont.getSize() / 16.0f, 1f);
    int defaultWidth = 200;
    int h = 250;

    // The scale is font size / 16 with a floor of 1, applied to the two bases: a 12-point font
    // leaves 200 and 250 unchanged, and a 24-point font gives 300 and 375. minimumHeight comes
    // from the 200 base and minimumWidth from the 250 base.
    int minimumHeight = (int)(defaultWidth * scaleFactor);
    int minimumWidth = (int)(h * scaleFactor);
    contentPanel.setHeight2(minimumHeight);
    contentPanel.setWidth2(minimumWidth);

    ComponentPanel fixedButtons = new ComponentPanel();
    // Glue above, between and below the buttons spreads the two fixed-size buttons evenly down the
    // panel's height.
    fixedButtons.setLayout(new BoxLayout(fixedButtons, BoxLayout.Y_AXIS));
    fixedButtons.add(Box.createVerticalGlue());
    fixedButtons.add(addButton);
    fixedButtons.add(Box.createVerticalGlue());
    fixedButtons.add(removeButton);
    fixedButtons.add(Box.createVerticalGlue());

    ComponentPanel contentPane = new ComponentPanel();
    contentPane.setLayout(new BorderLayout(5, 0));
    // The content area takes the centre and the button column sits to the east, with a 5-pixel gap
    // between them.
    contentPane.add(contentPanel, BorderLayout.CENTER);
    contentPane.add(fixedButtons, BorderLayout.EAST);

    // Add the text panel and buttons to this popup
    this.setLayout(new BorderLayout(10, 10));
    this.add(contentPane, BorderLayout.CENTER);
    this.add(buttonBar, BorderLayout.SOUTH);
    // The right inset is zero, while the other three sides get 10 pixels.
    this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));

    // With no line inputs, the placeholder is shown and Remove is disabled because there is
    // nothing to remove.
    if (config.countLinesInputs() == 0) {
      showEmptyState();
      removeButton.setEnabled(false);
    } else {
      ObjectListView linesInputs = config.getLinesInputs();
      // Null entries are skipped, and each new tab is selected as it is added, so the last input
      // ends up selected.
      for (int i = 0; i < linesInputs.size(); i++) {
        LinesInput input = (LinesInput)linesInputs.get(i);
        if (input != null) {
          ComponentPanel propsPanel = buildPropertiesPanel(input.getType(), input.getLinesType());
          tabs.addTab(input.getName(), propsPanel);
          tabs.setSelectedComponent(propsPanel);
        }
      }
      // The switch to the tab view is queued only once, after every tab has been added.
      showTabbedState();
      removeButton.setEnabled(true);
    }
  }

  /**
   * Releases any resources held by this object
   */
  @Override
  public void release() {
    // When canClose reports true, the method returns at once: nothing below runs and super.release
    // is not called.
    if (this.canClose()) {
      return;
    }

    this.comboListener = null;
    this.tabs.removeAll();

    // Listeners are detached before dispose so the bar and buttons stop sending commands to this
    // panel.
    buttonBar.removeListener(this.getActionListener());
    buttonBar.dispose();

    addButton.removeFireListener(this.getActionListener());
    addButton.dispose();
    removeButton.removeFireListener(this.getActionListener());
    removeButton.dispose();
    // No method that uses config may be called after this point, because they would dereference
    // null.
    config = null;
    super.release();
  }

  @Override
  protected void onCommand(String commandString) {
    if (commandString.equals(ADD_ACTION)) {
      // Prompt for the component name to use
      InputDescriptor input = new InputDescriptor(Messages.getMessage("Charts", "Additional Component"), Messages.getMessage("Charts", "Component Name"));
      InputWindow inputWindow = new InputWindow(input);

      // The loop shows the input window again after each rejected name, and ends on cancel or
      // after one successful add.
      for (;;) {
        inputWindow.showPopupOnTop(this, true);
        if (!inputWindow.isConfirmed()) {
          break;
        }

        String name = inputWindow.getInputText();
        boolean isValidName = true;

        // Name must be unique among the inputs
        ObjectListView inputs = this.config.getInputs();
        // The name is checked against every input of the definition, not only line inputs, using
        // exact case-sensitive equals; a match anywhere rejects it.
        for (int i = 0; i < inputs.size(); i++) {
          SeriesInput currentInput = (SeriesInput)inputs.get(i);
          if (currentInput != null) {
            if (currentInput.getName().equals(name)) {
              isValidName = false;
            }
          }
        }

        if (!isValidName) {
          MessageWindow msg = new MessageWindow(Messages.getMessage("Charts", "name_already_used"), MessageWindow.errorLevel);
          msg.showPopupTitled(this, Messages.getMessage("Charts", "Invalid Name"), true);

          // The error window is released after each rejection, while the input window is kept for
          // the next pass of the loop.
          msg.release();
        } else {
          // populateProperties creates the input under the new name, and the cast below expects
          // findInput to return that input as a LinesInput.
          config.populateProperties(name);

          LinesInput linesInput = (LinesInput)config.findInput(name);
          ComponentPanel propertiesPanel = buildPropertiesPanel(linesInput.getType(), linesInput.getLinesType());
          tabs.addTab(name, propertiesPanel);
          tabs.setSelectedComponent(propertiesPanel);
          // A count of 1 means this was the first line input, so the view switches from the
          // placeholder to the tabs; for later adds the tabs are already showing.
          if (this.config.countLinesInputs() == 1) {
            showTabbedState();
          }

          // If not enabled, enable the remove button
          if (!removeButton.isEnabled()) {
            removeButton.setEnabled(true);
          }

          break;
        }
      }

      // The input window is released once, whether the loop ended by cancel or by a successful
      // add.
      inputWindow.release();
    } else if (commandString.equals(REMOVE_ACTION)) {
      int selectedIndex = tabs.getSelectedIndex();

      // JTabbedPane reports -1 when there is no selected tab, so the user gets a warning instead
      // of a removal.
      if (selectedIndex < 0) {
        MessageWindow mw = new MessageWindow(Messages.getMessage("Charts", "id_no_add_component"), MessageWindow.warningLevel);
        mw.showPopupTitled(this, Messages.getMessage("Charts", "id_remove_add_component"), true);

        mw.release();
      } else {
        String name = tabs.getTitleAt(selectedIndex);
        HashMap nmap = new HashMap(1);
        nmap.put("componentName", name);
        ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("Charts", "id_rem_component_question", nmap));
        dlg.showPopupTitled(this, Messages.getMessage("Charts", "id_remove_add_component"), true);
        if (dlg.wasConfirmed()) {
          // The definition is updated before the tab is removed, so countLinesInputs already
          // reflects the removal; removing the last input brings back the placeholder and disables
          // Remove.
          this.config.removeInput(name);
          tabs.remove(selectedIndex);

          if (config.countLinesInputs() == 0) {
            showEmptyState();
            removeButton.setEnabled(false);
          }
        }
        dlg.release();
      }
    } else if (commandString.equals("Ok")) {
      // Ok and Cancel only record the outcome that isConfirmed returns and then ask to close; the
      // definition has already been changed by any Add or Remove.
      this.confirmed = true;
      requestClose();
    } else if (commandString.equals("Cancel")) {
      this.confirmed = false;
      requestClose();
    } else {
      // Every other command is handled by the base class.
      super.onCommand(commandString);
    }
  }

  /**
   * Retrieves whether or not the user pressed cancel (false) or ok (true)
   * 
   * @return Whether or not the user pressed cancel (false) or ok (true)
   */
  public boolean isConfirmed() {
    // The result is false if the popup closes by any route other than Ok.
    return confirmed;
  }

  // Shows an empty state on the tab pane
  private void showEmptyState() {
    // The task is queued instead of run here; when it runs, it replaces every child of
    // contentPanel.
    SwingUtils.invokeLater(new EmptyStateUpdater(this));
  }

  // Shows the tabbed interface
  private void showTabbedState() {
    SwingUtils.invokeLater(new TabsStateUpdater(this));
  }

  /**
   * Builds and retrieves the properties pane
   *
   * @param inputProps
   *          The properties to edit
   * @param lineProps
   *          The line input to edit
   * @return The properties pane
   */
  private ComponentPanel buildPropertiesPanel(PropertyContainer inputProps, PropertyContainer lineProps) {

    // Build up the contents of the input pane
    ComponentPanel didContainer = new ComponentPanel();
    // contentPane starts as an alias of rootPane, so the BoxLayout is bound to the same panel it
    // is set on.
    ComponentPanel rootPane = new ComponentPanel();
    ComponentPanel contentPane = rootPane;
    rootPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    // Put onto the properties panel the component
    Enumeration en = inputProps.propertyNames();
    // Input rows follow the order of propertyNames, and each row uses the label of its own
    // property.
    while (en.hasMoreElements()) {
      Property prop = inputProps.getProperty((String)en.nextElement());
      ComponentPanel propRow = buildLabeledRow(prop.getLabel(), prop);
      rootPane.add(propRow);
    }
    rootPane.add(Box.createVerticalStrut(5));
    rootPane.setBorder(BorderFactory.createEtchedBorder());

    // Add the bottom component
    contentPane = new ComponentPanel();
    // contentPane now refers to a new panel that holds the line properties shown in the lower half
    // of the tab.
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    contentPane.add(Box.createVerticalStrut(5));

    // Operation, Length and Applied To are looked up by fixed keys and always shown, so lineProps
    // must contain all three.
    Property prop = lineProps.getProperty("Operation");
    ComponentPanel opRow = this.buildLabeledRow(Messages.getMessage("Properties", "Operation"), prop);

    contentPane.add(opRow);
    contentPane.add(Box.createVerticalStrut(5));

    prop = lineProps.getProperty("Length");
    ComponentPanel lengthRow = this.buildLabeledRow(Messages.getMessage("Properties", "Length"), prop);
    contentPane.add(lengthRow);
    contentPane.add(Box.createVerticalStrut(5));

    prop = lineProps.getProperty("Applied To");
    ComponentPanel sourceRow = this.buildLabeledRow(Messages.getMessage("Properties", "Applied To"), prop);
    contentPane.add(sourceRow);

    // The Operation value, read as a String, decides which extra rows follow. Each branch creates
    // an indicator from IndicatorRegistry only to borrow its property when lineProps lacks that
    // key; for example, "BB - Upper Band" with no "Std Deviation" in lineProps shows the BB
    // indicator's own Std Deviation property. An operation that matches no branch gets no extra
    // rows.
    String operation = (String)lineProps.getProperty("Operation").getValue();
    if (operation.equals("BB - Upper Band") || operation.equals("BB - Lower Band")
      || operation.equals("BB - Middle Band")) {
      BollingerBands bi = (BollingerBands) IndicatorRegistry.getInstance().newIndicator("BB");

      contentPane.add(Box.createVerticalStrut(7));
      prop = lineProps.getProperty("Std Deviation");
      if (prop == null) {
        prop = bi.getProperty("Std Deviation");
      }
      ComponentPanel lengthRow2 = this.buildLabeledRow(Messages.getMessage("Properties", "Std Deviation"),
          prop);
      contentPane.add(lengthRow2);
    } else if (operation.equals("DC - Upper Band") || operation.equals("DC - Lower Band")
      || operation.equals("DC - Middle Band")) {
      DonchianChannels bi = (DonchianChannels) IndicatorRegistry.getInstance().newIndicator("DC");

      contentPane.add(Box.createVerticalStrut(5));
      prop = lineProps.getProperty("Include Current Bar");
      if (prop == null) {
        prop = bi.getProperty("Include Current Bar");
      }
      // This row uses buildRow, so the control appears without a separate label and keeps its own
      // size.
      contentPane.add(this.buildRow(prop));
    } else if (operation.equals("EAE - Upper Band") || operation.equals("EAE - Lower Band")
      || operation.equals("EAE - Middle Band") || operation.equals("EAE - Fast EMA Band")) {
      // The EAE branch adds three rows, each falling back to the new indicator's property of the
      // same key.
      ElderAutoEnvelope bi = (ElderAutoEnvelope) IndicatorRegistry.getInstance().newIndicator("EAE");

      contentPane.add(Box.createVerticalStrut(7));
      prop = lineProps
        .getProperty("Fast EMA Length");
      if (prop == null) {
        prop = bi.getProperty("Fast EMA Length");
      }
      ComponentPanel lengthRow2 = this.buildLabeledRow(Messages.getMessage("Properties", "id_fast_ema_length"),
          prop);
      contentPane.add(lengthRow2);
      contentPane.add(Box.createVerticalStrut(5));

      prop = lineProps.getProperty("Std Dev Factor");
      if (prop == null) {
        prop = bi.getProperty("Std Dev Factor");
      }
      ComponentPanel lengthRow3 = this.buildLabeledRow(Messages.getMessage("Properties", "id_std_dev_factor"),
          prop);
      contentPane.add(lengthRow3);
      contentPane.add(Box.createVerticalStrut(5));

      prop = lineProps.getProperty("Std Dev Length");
      if (prop == null) {
        prop = bi.getProperty("Std Dev Length");
      }
      ComponentPanel lengthRow4 = this.buildLabeledRow(Messages.getMessage("Properties", "id_std_dev_length"),
          prop);
      contentPane.add(lengthRow4);

    } else if (operation.equals("ENV - Upper Band") || operation.equals("ENV - Lower Band")) {
      Envelopes bi = (Envelopes) IndicatorRegistry.getInstance().newIndicator("ENV");

      contentPane.add(Box.createVerticalStrut(7));
      prop = lineProps.getProperty("Percentage");
      if (prop == null) {
        prop = bi.getProperty("Percentage");
      }
      ComponentPanel lengthRow2 = this.buildLabeledRow(Messages.getMessage("Properties", "Percentage"),
          prop);
      contentPane.add(lengthRow2);
    } else if (operation.equals("KAMA")) {
      // The KAMA branch adds fast and slow length rows, each with the same fallback to the new
      // indicator's property.
      KaufmanAdaptiveMovingAverage bi = (KaufmanAdaptiveMovingAverage) IndicatorRegistry.getInstance()
          .newIndicator("KAMA");

      contentPane.add(Box.createVerticalStrut(7));
      prop = lineProps.getProperty("Fast Length");
      if (prop == null) {
        prop = bi.getProperty("Fast Length");
      }
      ComponentPanel fastLengthRow = this.buildLabeledRow(Messages.getMessage("Properties", "Fast Length"), prop);
      contentPane.add(fastLengthRow);
      contentPane.add(Box.createVerticalStrut(5));

      prop = lineProps.getProperty("Slow Length");
      if (prop == null) {
        prop = bi.getProperty("Slow Length");
      }
      ComponentPanel lengthRow2 = this.buildLabeledRow(Messages.getMessage("Properties", "Slow Length"),
          prop);
      contentPane.add(lengthRow2);
      contentPane.add(Box.createVerticalStrut(5));
    } else if (operation.equals("T3MA")) {

      T3MovingAverage bi = (T3MovingAverage) IndicatorRegistry.getInstance()
          .newIndicator("T3MA");

      contentPane.add(Box.createVerticalStrut(7));
      prop = lineProps.getProperty("Volume");
      if (prop == null) {
        prop = bi.getProperty("Volume");
      }
      ComponentPanel volumeRow = this.buildLabeledRow(Messages.getMessage("Properties", "id_volume"), prop);
      contentPane.add(volumeRow);
    } else if (operation.equals("KC - Upper Band") || operation.equals("KC - Middle Band")
      || operation.equals("KC - Lower Band")) {

      // The Keltner branch adds ATR length and multiplier rows, with the same fallback.
      KeltnerChannel bi = (KeltnerChannel) IndicatorRegistry.getInstance()
        .newIndicator("KC");

      contentPane.add(Box.createVerticalStrut(7));
      prop = lineProps.getProperty("ATR Length");
      if (prop == null) {
        prop = bi.getProperty("ATR Length");
      }
      ComponentPanel atrLengthRow = this.buildLabeledRow(Messages.getMessage("Properties", "id_atr_length"), prop);
      contentPane.add(atrLengthRow);
      contentPane.add(Box.createVerticalStrut(5));

      prop = lineProps.getProperty("ATR Multiplier");
      if (prop == null) {
        prop = bi.getProperty("ATR Multiplier");
      }
      ComponentPanel lengthRow2 = this.buildLabeledRow(Messages.getMessage("Properties", "id_atr_multiplier"), prop);
      contentPane.add(lengthRow2);
    }

    contentPane.add(Box.createVerticalStrut(5));
    // The trailing glue keeps the rows packed at the top when the scroller is taller than they
    // are.
    contentPane.add(Box.createVerticalGlue());

    JScrollPane lineScroller = new JScrollPane();
    Dimension d = new Dimension(250, 69);
    // The scroller prefers 250 x 69 pixels and never shows a horizontal bar, so extra rows scroll
    // vertically.
    lineScroller.setPreferredSize(d);
    lineScroller.setViewportView(contentPane);
    lineScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // GridLayout(2, 1) gives the input properties and the line scroller equal halves of the tab.
    didContainer.setLayout(new GridLayout(2, 1));
    didContainer.add(rootPane);
    didContainer.add(lineScroller);

    return didContainer;
  }

  /**
   * Builds a row containing a label and a control for the specified property
   * 
   * @param labelText
   *          The text for the label
   * @param prop
   *          The property to use
   * @return The newly created label value row
   */
  private ComponentPanel buildLabeledRow(String labelText, Property prop) {
    ComponentPanel content = new ComponentPanel();
    // The property returns its existing control, and a Swing component can have only one parent,
    // so adding it to this row takes it out of any earlier row.
    JComponent propControl = prop.getOrCreateComponent();
    content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
    content.add(Box.createHorizontalStrut(5));

    JLabel label = new JLabel(labelText);
    label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    content.add(label);

    // Add a fixed glue between this and the value
    content.add(Box.createHorizontalGlue());

    // Now, set up the size and font of the control
    Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = FallbackFont.getMetrics(defaultFont);
    // The default control width is six 'W' widths plus 30, and the height is the line height plus
    // 6 with a minimum of 20; an 11-pixel 'W' with a 16-pixel line height gives 96 x 22.
    int width = (metrics.charWidth('W') * 6) + 30;
    int h = 20;
    int height = Math.max(metrics.getHeight() + 6, h);

    Dimension size = new Dimension(width, height);

    // Special case for Combo boxes. Precompute a value that's large
    // enough to hold all the strings as in some L&Fs, the popup will
    // not appear wide enough to show all current options
    if (propControl instanceof JComboBox) {
      // The property keeps its control, so a released earlier panel's listener is dropped too.
      for (ActionListener l : ((JComboBox)propControl).getActionListeners())
        if (l instanceof ComboChangeListener) ((JComboBox)propControl).removeActionListener(l);
      ((JComboBox)propControl).addActionListener(this.comboListener);
      // The combo width is the widest item text plus one "W" plus 20 pixels, skipping null items;
      // a combo with no items gets width 0.
      JComboBox box = (JComboBox)propControl;
      int maxWidth = 0;
      for (int i = 0; i < box.getItemCount(); i++) {
        Object c = box.getItemAt(i);
        if (c != null) {
          int cwidth = metrics.stringWidth(c.toString() + "W") + 20;
          maxWidth = Math.max(maxWidth, cwidth);
        }
      }
      size = new Dimension(maxWidth, height);
    }

    // Preferred, minimum and maximum are all set to the same size, so BoxLayout neither stretches
    // nor shrinks the control.
    propControl.setPreferredSize(size);
    propControl.setMinimumSize(size);
    propControl.setMaximumSize(size);
    propControl.setFont(defaultFont);
    content.add(propControl);
    content.add(propControl);
    content.add(Box.createHorizontalStrut(5));
    return content;
  }

  /**
   * Builds and retrieves the specified row
   * 
   * @param prop
   *          The property to edit
   * @return The newly created label value row
   */
  private ComponentPanel buildRow(Property prop) {
    // Unlike buildLabeledRow, the row has no label and leaves the control's size unchanged, with
    // glue pushing the control to the left.
    ComponentPanel content = new ComponentPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
    content.add(Box.createHorizontalStrut(2));
    content.add(prop.getOrCreateComponent());
    content.add(Box.createHorizontalGlue());
    content.add(Box.createHorizontalStrut(5));
    return content;
  }

  /**
   * Rebuilds the currently selected tab so that it reflects the current
   * property values
   * 
   * @param context
   *          the source of the change (unused)
   */
  void refreshSelectedTab(Object context) {
    // A tab must be selected, because getTitleAt throws IndexOutOfBoundsException for the index -1
    // that is returned when none is.
    int index = this.tabs.getSelectedIndex();
    String name = tabs.getTitleAt(index);
    // The tab title is the key back into config, so the input behind the tab must still exist
    // under that name.
    LinesInput linesInput = (LinesInput)config.findInput(name);
    ComponentPanel newPane = buildPropertiesPanel(
        linesInput.getType(),
        linesInput.getLinesType());
    // setComponentAt replaces only the content and keeps the tab's title and position; the new
    // panel reads the current Operation value, so its extra rows match the current choice.
    tabs.setComponentAt(index, newPane);
  }

}
