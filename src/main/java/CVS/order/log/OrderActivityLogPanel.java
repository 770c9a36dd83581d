/*
 * Builds and runs the preferences popup for the order activity log. One scrollable form holds four
 * sections: per-category print toggles for paper and live trading, automatic print timing and
 * orientation, and the look settings. Below it sits a bar with Apply, Default for New and Cancel.
 * Most widgets are components taken from properties in settingsModel, and the Look field is taken
 * from a cloned PrintPreferences. Helper listeners keep the widgets and properties in step while
 * the popup is open. Apply is the only path that copies both working sets back into the live
 * settings. Default for New saves the working print preferences as a defaults file instead.
 */
package CVS.order.log;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.util.SwingUtils2;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class OrderActivityLogPanel extends PopupContent
{

  /**
   * Bound to every component inside content, so Enter and Escape anywhere in the form act like
   * Apply and Cancel.
   */
  private ApplyCancelKeyListener keyListener;

  private ActivityLogPanel owner;
  private OrderActivityLogSettings settings;
  /**
   * Copy of the settings' print preferences that the Look section edits. It reaches the real
   * settings only on Apply or through a defaults file.
   */
  private PrintPreferences workingPreferences;
  private FramePrefsPane buttonBar;
  private LabeledControlPanel preferencesDialog;
  private boolean ready;
  private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  private FontMetrics fontMetrics;
  
  TimeEditor scheduleTimeField;
  JComponent delayField;
  JCheckBox  scheduleCheckBox;
  JCheckBox  delayCheckBox;
  private ComponentPanel content;
  /**
   * Property model behind every print toggle, the delay and schedule controls, font size and
   * orientation. Apply copies it back into the OrderLogSettings singleton, and the sibling
   * listener classes read and write it directly.
   */
  PropertyContainer settingsModel = new PropertyGroup(OrderLogSettings.getInstance().getSettings()).getModel();
  private AutoPrintChangeListener propertyListener;
  
  private RadioGroup orientationGroup;
  private RadioButton landscapeButton;
  private RadioButton portraitButton;
  private OrientationListener orientationListener;
  private PrintDelayScheduleListener printDelayListener;

  public OrderActivityLogPanel(OrderActivityLogSettings settings, ActivityLogPanel owner)
  {
    this.owner = owner;
    this.settings = settings;
    // Working on a clone means Cancel can drop Look edits by never copying them back.
    workingPreferences = (PrintPreferences)settings.getPreferences().clone();
    ready = false;
    fontMetrics = FallbackFont.getMetrics(font);
    keyListener = new ApplyCancelKeyListener(this);
    // buildLayout must run before updateEnabledState, because updateEnabledState selects the
    // orientation radio buttons created during layout.
    buildLayout();
    setResizable(false);
    updateEnabledState();
    propertyListener = new AutoPrintChangeListener(this);
    // Registered after the first updateEnabledState call, so later changes to either auto print
    // flag re-run the enable logic.
    settingsModel.addChangeListener(propertyListener);

    // Added after buildLayout so that content and all its children already exist. The same
    // listener is removed recursively in dispose.
    SwingUtils2.addKeyListenerRecursively(content, keyListener);
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;
    // Detaches from the shared model first so no further property events reach this panel while
    // its fields are being released.
    settingsModel.removeChangeListener(propertyListener);
    settings = null;
    // The working clone is released here because it is never handed to the settings object. Only
    // its values were copied on Apply.
    workingPreferences.release();
    workingPreferences = null;
    preferencesDialog.dispose();
    // The action listener is removed before the bar is disposed so the bar holds no reference back
    // to this popup.
    buttonBar.removeListener(getActionListener());
    buttonBar.dispose();
    SwingUtils2.removeKeyListenerRecursively(content,keyListener);
    super.dispose();
  }

  private void buildLayout()
  {
    content = createSettingsPanel();
    JScrollPane pane;
    buttonBar = createButtonBar();
    // Wraps the button bar in a labeled panel that sits under the scroll pane in the vertical box.
    preferencesDialog = new LabeledControlPanel(buttonBar, "CVS.Modules.QuotesMonitor.PreferencesDialog", 0);
    pane=new JScrollPane(content);
    configureScrolling(pane);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(pane);
    add(preferencesDialog);
    setBorder(BorderFactory.createEmptyBorder(10,5,5,5));
 
  }

  private FramePrefsPane createButtonBar()
  {
    // withColumns(0) is passed as built. The three buttons are then added explicitly with a
    // uniform size.
    FramePrefsPane buttonBarPane = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().withColumns(0).build();
    buttonBarPane.addListener(getActionListener());
    buttonBarPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    // widest button label plus room for the button border
    int buttonWidth = Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Apply")),
                    Math.max(fontMetrics.stringWidth(Messages.getMessage("Properties", "Default for New")),
                    fontMetrics.stringWidth(Messages.getMessage("Properties", "Cancel")))) + 25;
    // Height is the font line height plus 10 pixels, so a 15 pixel font gives 25 pixel buttons.
    int buttonHeight = fontMetrics.getHeight() + 10;
    buttonBarPane.addButton("Apply", buttonWidth, buttonHeight);
    buttonBarPane.addButton("Default for New", buttonWidth, buttonHeight);
    buttonBarPane.addButton("Cancel", buttonWidth, buttonHeight);
    return buttonBarPane;
  }
  
  /**
   * Wraps a property's component in a horizontal row, prefixed by a strut of indent pixels. Master
   * toggles use 0 and the category toggles under them use 20, which shows them as dependent. Label
   * text and font are applied only when the component is a CVSCheckBox; any other component is
   * added as returned.
   */
  private JComponent createIndentedField(int indent, String name, String label) {
	  JComponent cb = settingsModel.getProperty(name).getOrCreateComponent();
	  if(cb instanceof CVSCheckBox) {
		  CVSCheckBox cb1 = (CVSCheckBox)cb;
		  cb1.setText(label);
		  cb1.setFont(font);
		  cb1.onAction();
	  }
	  ComponentPanel cp = new ComponentPanel();
	  cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
	  cp.add(Box.createHorizontalStrut(indent));
	  cp.add(cb);
	  return cp;
  }

 
  private ComponentPanel createSettingsPanel() {
	  final ComponentPanel main = new ComponentPanel();
	  
	  // **** Paper Trade Logging ****
	  final ComponentPanel pap = new ComponentPanel();
	  {
		  TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage("OrderActivityLog", "Paper Trading Log"));
		  b.setTitleFont(font);
		  pap.setBorder(b);
		  // Seven rows: the auto print master toggle followed by six message categories. The live
		  // section uses the same layout.
		  pap.setLayout(new GridLayout(7,1));
		  pap.add(createIndentedField(0, "Auto Print Paper Trading", Messages.getMessage("OrderActivityLog", "Automatically send messages to printer")));
		  pap.add(createIndentedField(20, "Print Placements paper", Messages.getMessage("OrderActivityLog", "Placements")));
		  pap.add(createIndentedField(20, "Print Cxlr paper", Messages.getMessage("OrderActivityLog", "Cancel/Replacements")));
		  pap.add(createIndentedField(20, "Print Cancels paper", Messages.getMessage("OrderActivityLog", "Cancels")));
		  pap.add(createIndentedField(20, "Print Fills paper", Messages.getMessage("OrderActivityLog", "Fills")));
		  pap.add(createIndentedField(20, "Print Rejects paper", Messages.getMessage("OrderActivityLog", "Rejects")));
		  pap.add(createIndentedField(20, "Print other paper", Messages.getMessage("OrderActivityLog", "Other")));
	  }
	  // ***** Live Trade Logging ****
	  final ComponentPanel liv = new ComponentPanel();
	  {
		  TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage("OrderActivityLog", "Live Trading Log"));
		  b.setTitleFont(font);
		  liv.setBorder(b);
		  liv.setLayout(new GridLayout(7,1));
		  liv.add(createIndentedField(0, "Auto Print Live Trading", Messages.getMessage("OrderActivityLog", "Automatically send messages to printer")));
		  liv.add(createIndentedField(20, "Print Placements live", Messages.getMessage("OrderActivityLog", "Placements")));
		  liv.add(createIndentedField(20, "Print Cxlr live", Messages.getMessage("OrderActivityLog", "Cancel/Replacements")));
		  liv.add(createIndentedField(20, "Print Cancels live", Messages.getMessage("OrderActivityLog", "Cancels")));
		  liv.add(createIndentedField(20, "Print Fills live", Messages.getMessage("OrderActivityLog", "Fills")));
		  liv.add(createIndentedField(20, "Print Rejects live", Messages.getMessage("OrderActivityLog", "Rejects")));
		  liv.add(createIndentedField(20, "Print other live", Messages.getMessage("OrderActivityLog", "Other")));
	  }
	  // **** Automatic Print ****
	  final ComponentPanel autoPrint = new ComponentPanel();
	  {
			  // Delay, schedule and font size fields share one fixed box: six 'W' widths plus 40.
			  // For example, a 10 pixel 'W' gives 100 pixels, and a 14 pixel line height gives 20
			  // pixels.
			  int charwidth = fontMetrics.charWidth('W');
			  int ensureWidth = charwidth * 6 + 40;
			  int ensureHeight =  fontMetrics.getHeight() + 6;
			  final ComponentPanel c6 = new ComponentPanel();
			  {
				  Dimension checkbox_dimension;
				  boolean enabled;
				  {
					  Property p = settingsModel.getProperty("Delay (sec)");
					  delayCheckBox = (JCheckBox)p.getOrCreateComponent();
					  delayCheckBox.setFont(font);
					  delayCheckBox.setText(Messages.getMessage("Properties", p.getName()));
					  // The checkbox is pinned to its label width plus 25 pixels, which leaves
					  // room for the check mark. Min, preferred and max are set the same so
					  // BoxLayout cannot stretch it.
					  checkbox_dimension = new Dimension(fontMetrics.stringWidth(delayCheckBox.getText())+25,ensureHeight);
					  delayCheckBox.setMinimumSize(checkbox_dimension);
					  delayCheckBox.setPreferredSize(checkbox_dimension);
					  delayCheckBox.setMaximumSize(checkbox_dimension);
					  // One listener instance serves both the delay and the schedule checkboxes.
					  // It is created here, so this block must run before the schedule block
					  // attaches it.
					  printDelayListener = new PrintDelayScheduleListener(this);
					  delayCheckBox.addActionListener(printDelayListener);
					  // The delay value field starts enabled only when the Delay property is true.
					  // The property value is assumed to be a Boolean.
					  enabled =  (Boolean)p.getValue();
				  }
				  {
					  Property px = settingsModel.getProperty("Auto Print Delay");
					  delayField = px.getOrCreateComponent();
					  delayField.setFont(font);
					  Dimension delay_field_dimension = new Dimension(ensureWidth, ensureHeight);
					  delayField.setMinimumSize(delay_field_dimension);
					  delayField.setMaximumSize(delay_field_dimension);
					  delayField.setPreferredSize(delay_field_dimension);
					  delayField.setEnabled(enabled);
				  }
				  c6.setLayout(new BoxLayout(c6, BoxLayout.X_AXIS));
				  c6.add(Box.createHorizontalStrut(2));
				  c6.add(delayCheckBox);
				  c6.add(Box.createHorizontalStrut(2));
				  // Glue pushes the value field to the right edge, so the fields line up in a
				  // column across rows.
				  c6.add(Box.createHorizontalGlue());
				  c6.add(delayField);
				  c6.add(Box.createHorizontalStrut(2));
			  }
			  final ComponentPanel c7 = new ComponentPanel();
			  {
				  Property p = settingsModel.getProperty("Schedule");
				  scheduleCheckBox = (JCheckBox)p.getOrCreateComponent();
				  scheduleCheckBox.setFont(font);
				  scheduleCheckBox.setText(Messages.getMessage("Properties", p.getName()));
				  Dimension checkbox_dimension = new Dimension(fontMetrics.stringWidth(scheduleCheckBox.getText())+25,fontMetrics.getHeight() + 6);
				  scheduleCheckBox.setMinimumSize(checkbox_dimension);
				  scheduleCheckBox.setPreferredSize(checkbox_dimension);
				  scheduleCheckBox.setMaximumSize(checkbox_dimension);
				  scheduleCheckBox.addActionListener(printDelayListener);
				  boolean enabled =  (Boolean)p.getValue();
				  final Property px = settingsModel.getProperty("scheduleTimestamp");
				  // scheduleTimestamp is stored as a decimal string of milliseconds, which is the
				  // form onCommand writes on Apply. A non-numeric value throws
				  // NumberFormatException here.
				  Long t = new Long((String)px.getValue());
				  scheduleTimeField = new TimeEditor("time",TimeFormat2.TIME_HH_MM);
				  scheduleTimeField.setTimeMillis(t.longValue());
				  // The time editor starts enabled only when the Schedule property is true, which
				  // mirrors the delay field logic.
				  scheduleTimeField.setEnabled(enabled);
				  scheduleTimeField.setFont(font);
				  scheduleTimeField.getEditor().setHorizontalAlignment(SwingConstants.RIGHT);
				  Dimension time_dimension = new Dimension(ensureWidth, ensureHeight);
				  scheduleTimeField.setMinimumSize(time_dimension);
				  scheduleTimeField.setPreferredSize(time_dimension);
				  scheduleTimeField.setMaximumSize(time_dimension);
				  c7.setLayout(new BoxLayout(c7, BoxLayout.X_AXIS));
				  c7.add(Box.createHorizontalStrut(2));
				  c7.add(scheduleCheckBox);
				  c7.add(Box.createHorizontalStrut(2));
				  c7.add(Box.createHorizontalGlue());
				  c7.add(scheduleTimeField);
				  c7.add(Box.createHorizontalStrut(2));
			  }
		 
		  final ComponentPanel c8 = new ComponentPanel();
		  {
			  // This Font Size comes from the order log settings model. The Look section below
			  // uses a different Font Size property held in the working print preferences.
			  final JComponent fontsizeField = settingsModel.getProperty("Font Size").getOrCreateComponent();
			  fontsizeField.setFont(font);
			  Dimension fontDimension = new Dimension(fontMetrics.charWidth('W') * 6 + 40, fontMetrics.getHeight() + 6);
			  fontsizeField.setMinimumSize(fontDimension);
			  fontsizeField.setMaximumSize(fontDimension);
			  fontsizeField.setPreferredSize(fontDimension);
 			  JLabel fontLabel = new JLabel(Messages.getMessage("Properties", "Font"));
			  fontLabel.setFont(font);
			  c8.setLayout(new BoxLayout(c8, BoxLayout.X_AXIS));
		  	  c8.add(Box.createHorizontalStrut(2));
			  c8.add(fontLabel);
			  c8.add(Box.createHorizontalStrut(2));
			  c8.add(Box.createHorizontalGlue());
			  c8.add(fontsizeField);
			  c8.add(Box.createHorizontalStrut(2));
  		  }
		  // portrait/landscape button group
		  final ComponentPanel c9 = new ComponentPanel();
		  {
			  // The radios are created unselected. updateEnabledState later selects one of them
			  // from the Print Orientation property.
			  orientationGroup = new RadioGroup();
		      landscapeButton = new RadioButton("Landscape", Messages.getMessage("Properties", "Landscape"));
		      portraitButton =  new RadioButton("Portrait", Messages.getMessage("Properties", "Portrait"));
		      orientationListener = new OrientationListener(this);
		      // The button ids "Landscape" and "Portrait" are the command strings that
		      // OrientationListener compares against.
		      landscapeButton.addActionListener(orientationListener);
		      portraitButton.addActionListener(orientationListener);
		      ComponentPanel buttonPanel = new ComponentPanel();
		      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		      portraitButton.setFont(font);
		      landscapeButton.setFont(font);
		      orientationGroup.addRadio(portraitButton);
		      orientationGroup.addRadio(landscapeButton);
		      buttonPanel.add(portraitButton);
		      buttonPanel.add(landscapeButton);
      		  JLabel orientationLabel = new JLabel(Messages.getMessage("Properties", "Print Orientation"));
			  orientationLabel.setFont(font);
			  c9.setLayout(new BoxLayout(c9, BoxLayout.X_AXIS));
			  c9.add(Box.createHorizontalStrut(2));
			  c9.add(orientationLabel);
			  c9.add(Box.createHorizontalStrut(2));
			  c9.add(Box.createHorizontalGlue());
			  c9.add(buttonPanel);
			  c9.add(Box.createHorizontalStrut(2));
		  }
		  {
			  TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Automatic Print"));
			  b.setTitleFont(font);
			  autoPrint.setBorder(b);
			  autoPrint.setLayout(new BoxLayout(autoPrint, BoxLayout.Y_AXIS));
			  // Rows stack top to bottom in this order: font size, delay, schedule, orientation.
			  autoPrint.add(c8);
			  autoPrint.add(c6);
			  autoPrint.add(c7);
			  autoPrint.add(c9);
		  }
		  	  
	  }
		  // **** Look Settings ****
	  final ComponentPanel look = new ComponentPanel();
	  {
		  TitledBorder b = BorderFactory.createTitledBorder(Messages.getMessage("Properties", "Look"));
		  b.setTitleFont(font);
		  look.setBorder(b);
		  // Edits here go to the working clone and take effect only on Apply. Default for New can
		  // also save them as defaults.
		  final JComponent fontsizeField = workingPreferences.getPrefs().getProperty("Font Size").getOrCreateComponent();
		  fontsizeField.setFont(font);
		  Dimension fontDimension = new Dimension(fontMetrics.charWidth('W') * 6 + 40, fontMetrics.getHeight() + 6);
		  fontsizeField.setMinimumSize(fontDimension);
		  fontsizeField.setMaximumSize(fontDimension);
		  fontsizeField.setPreferredSize(fontDimension);
 		  JLabel fontLabel = new JLabel(Messages.getMessage("Properties", "Font"));
		  fontLabel.setFont(font);
		  look.setLayout(new BoxLayout(look, BoxLayout.X_AXIS));
	  	  look.add(Box.createHorizontalStrut(2));
		  look.add(fontLabel);
		  look.add(Box.createHorizontalStrut(2));
		  look.add(Box.createHorizontalGlue());
		  look.add(fontsizeField);
		  look.add(Box.createHorizontalStrut(2));
	  }
	  {
		  final ComponentPanel top = new ComponentPanel();
		  // Paper and live sections sit side by side in equal halves. The automatic print and look
		  // sections stack beneath them.
		  top.setLayout(new GridLayout(1,2));
		  top.add(pap);
		  top.add(liv);
		  main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		  main.add(top);
		  main.add(autoPrint);
		  main.add(look);
	  }
	  return main;
  }
  
  private void configureScrolling(JScrollPane pane)
  {
    if (pane != null)
    {
      // Scrolls 20 pixels per arrow or wheel step on both axes.
      pane.getVerticalScrollBar().setUnitIncrement(20);
      pane.getHorizontalScrollBar().setUnitIncrement(20);
    }
  }

  @Override
  protected void beforeShow()
  {
    super.beforeShow();
    // Runs after the base preparation so the popup is sized or placed to fit the screen before it
    // appears.
    super.fitToScreen();
  }

  @Override
  protected void onCommand(String command) {
	  // Apply saves the edited time first, only when Schedule is on, so the next open reads it
	  // back through setTimeMillis. It then pushes the Look edits into the settings and the model
	  // into the global order log settings before closing.
	  if (command.equals("Apply"))
		{
			if((Boolean)settingsModel.getProperty("Schedule").getValue()) {
				long ts = scheduleTimeField.getTime().getMillis();
				settingsModel.getProperty("scheduleTimestamp").setValue(String.valueOf(ts));
			}
			settings.getPreferences().copyFrom(workingPreferences);
			OrderLogSettings.getInstance().getSettings().copyFrom(settingsModel);

			hidePopup();
		}
		else if (command.equals("Default for New"))
		{
			// The confirmation dialog is disposed whether or not the user confirms. The
			// preferences popup stays open in both cases.
			ConfirmationDialog dialog =  new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
			dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
			if (dialog.wasConfirmed())
			{

				// The defaults file name is derived from the owner's frame type. For example,
				// "Order Log" becomes "Order_Log_default.xml".
				String defaultFileName = OrderActivityLogSettings.toDefaultFileName(owner.getFrameType());
				// A fresh settings object is built only to write the defaults file. It takes the
				// working print preferences and the owner's filtered state as its folded flag.
				OrderActivityLogSettings defaultSettings = new OrderActivityLogSettings(owner.getSettings().getFileName(),defaultFileName);
				defaultSettings.getPreferences().copyFrom(workingPreferences);
				defaultSettings.setFolded(owner.isFiltered());
				defaultSettings.saveDefaults();
		 	}
			dialog.dispose();
		}
		else if (command.equals("Cancel"))
		{
			// Closes without copying workingPreferences or settingsModel into the settings.
			hidePopup();
		}
		else
			super.onCommand(command);
  }
    
  /**
   * Runs once at construction and again whenever either auto print flag changes. Each group of six
   * category toggles is enabled only while its mode's master flag is true.
   */
  final void updateEnabledState() {
      PropertyContainer model = settingsModel;
	  boolean live = (Boolean)model.getProperty("Auto Print Live Trading").getValue(); 
	  boolean paper = (Boolean)model.getProperty("Auto Print Paper Trading").getValue();
      setFieldEnabled("Print Placements live", live);
      setFieldEnabled("Print Fills live", live);
      setFieldEnabled("Print Cancels live", live);
      setFieldEnabled("Print Cxlr live", live);
      setFieldEnabled("Print Rejects live", live);
      setFieldEnabled("Print other live", live);
      setFieldEnabled("Print Placements paper", paper);
      setFieldEnabled("Print Fills paper", paper);
      setFieldEnabled("Print Cancels paper", paper);
      setFieldEnabled("Print Cxlr paper", paper);
      setFieldEnabled("Print Rejects paper", paper);
      setFieldEnabled("Print other paper", paper);
      String orientation = (String)settingsModel.getProperty("Print Orientation").getValue();

      // Any orientation value other than "Portrait" selects landscape. A null value throws
      // NullPointerException.
      if(orientation.equals("Portrait"))
    	  portraitButton.setSelected(true);
      else
    	  landscapeButton.setSelected(true);
  }
  
  /**
   * Looks up the property's component through getOrCreateComponent and sets its enabled state.
   */
  private void setFieldEnabled(String name, boolean enabled) {
      JComponent c = settingsModel.getProperty(name).getOrCreateComponent();
      c.setEnabled(enabled);
  }

}
