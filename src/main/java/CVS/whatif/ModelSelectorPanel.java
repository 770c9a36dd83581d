package CVS.whatif;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.G.greeks.PricingModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * ModelSelectorPanel provides GUI tool for a pricing model selection.
 */
class ModelSelectorPanel extends ComponentPanel implements StringActionListener {
/**
 * Action command.
 */
  private String actionCommand;
/**
 * Model caption.
 */
  private AutoSizeLabel modelLabel;
/**
 * Model hint label.
 */
  private AutoSizeLabel noteLabel;
/**
 * Selection change listeners.
 */
  private ObjectList listeners;
/**
 * Model combo box.
 */
  private TextComboBox modelCombo;
/**
 * Combo box listener.
 */
  private ModelSelectionListener comboListener;
/**
 * Currently selected pricing model.
 */
  private PricingModel selectedModel;
/**
 * Provider of the default model.
 */
  private WhatIfUnderlying modelProvider;

/**
 * Create ModelSelectorPanel with specified action command.
 *
 * @param actionCommand the action command
 */
  public ModelSelectorPanel(String actionCommand) {
    // The listeners receive this command, not the combo's "model" command.
    this.actionCommand = actionCommand;
    // Model label
    modelLabel = new AutoSizeLabel(Messages.getMessage("Options", "id_whatif_model"));
    noteLabel = new AutoSizeLabel("");
    // model combo box
    modelCombo = new TextComboBox("model");
    PricingModel[] models = PricingModel.values();
    // Index 0 is the default entry with a null model, followed by each PricingModel in values()
    // order. For example, 3 models give 4 entries.
    ModelChoice[] choices = new ModelChoice[models.length + 1];
    choices[0] = new ModelChoice(this, Messages.getMessage("Options", "id_default_model"), null);
    for(int i = 0; i < models.length; i++) {
      PricingModel model = models[i];
      choices[i + 1] = new ModelChoice(this, model.getLabel(), model);
    }
    modelCombo.setModel(new DefaultComboBoxModel<ModelChoice>(choices));
    // listeners
    listeners = new ObjectList(1);
    comboListener = new ModelSelectionListener(this);
    modelCombo.addComboListener(comboListener);
    // layout components
    layoutComponents();
  }

/**
 * Releases resources used by the panel.
 */
  @Override
  public void release() {
    // Does nothing when canClose() returns true.
    if (canClose()) {
      return;
    }
    // The combo listener is detached before the combo is disposed.
    modelCombo.removeComboListener(comboListener);
    comboListener = null;
    modelCombo.dispose();
    listeners.release();
    super.release();
  }

/**
 * Layouts components in panel.
 */
  private void layoutComponents() {
    // size fix
    FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // The height is the font height plus 6, and at least 20. For example, a height of 15 gives 21.
    int comboHeight = Math.max(metrics.getHeight() + 6, 20);
    // The width is 13 widths of 'W', and at least 150. For example, 9 px per W gives 117, so 150
    // is used, while 14 px gives 182.
    int comboWidth = Math.max(metrics.charWidth('W') * 13, 150); // cca >= 150
    modelCombo.applySize(comboWidth, comboHeight);
    // model line
    ComponentPanel modelPanel = new ComponentPanel();
    modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));
    modelPanel.add(modelLabel);
    modelPanel.add(Box.createHorizontalGlue());
    modelPanel.setOpaque(false);
    // note line
    ComponentPanel notePanel = new ComponentPanel();
    notePanel.setLayout(new BoxLayout(notePanel, BoxLayout.X_AXIS));
    notePanel.add(noteLabel);
    notePanel.add(Box.createHorizontalGlue());
    notePanel.setOpaque(false);
    // layout
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(modelPanel);
    add(Box.createVerticalStrut(3));
    add(modelCombo);
    add(Box.createVerticalStrut(3));
    add(notePanel);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
  }

  @Override
  public void setBackground(Color c) {
    super.setBackground(c);
  }

  @Override
  public void setWidth2(int width) {
    // The combo follows the panel width. It is null-checked because this can be called before the
    // constructor creates it.
    super.setWidth2(width);
    if (modelCombo != null) {
      modelCombo.applyWidth(width);
    }
  }

@Override
public void setEnabled(boolean enable) {
	// Enabling or disabling also covers the combo and both labels. Each is null-checked as in
	// setWidth2.
	super.setEnabled(enable);
	
    if (modelCombo != null) {
      modelCombo.setEnabled(enable);
    }
    if (modelLabel != null) {
      modelLabel.setEnabled(enable);
    }
    if (noteLabel != null) {
      noteLabel.setEnabled(enable);
    }
  }

  // manager is needed to compute default model
  public void setModelProvider(WhatIfUnderlying manager) {
    // Refreshes the note at once so it shows the provider's default.
    this.modelProvider = manager;
    updateNote();
  }

  private void updateNote() {
    // A note appears only when the default entry is selected and the provider resolves a model,
    // for example "as " followed by that model's label. Otherwise the note is cleared.
    String note = "";
    if (selectedModel == null && modelProvider != null) {
      PricingModel resolved = modelProvider.computeDefaultModel();
      if (resolved != null) {
        note = "as " + resolved.getLabel();
      }
    }
    noteLabel.setText(note);
  }

  public PricingModel getSelectedModel() {
    return selectedModel;
  }

  public void setSelectedModel(PricingModel model) {
    // Listeners are never notified from here.
    if (this.selectedModel == model) {
      return;
    }
    // Assigned before the combo changes, so if the combo reports this change, actionPerformed sees
    // no difference and fires nothing. A null model matches the default entry.
    this.selectedModel = model;
    ComboBoxModel source = modelCombo.getModel();
    int size = source.getSize();
    for(int i = 0; i < size; i++) {
      ModelChoice choice = (ModelChoice)source.getElementAt(i);
      if (choice.getModel() == model) {
        modelCombo.setSelectedItem(choice);
        updateNote();
        return;
      }
    }
    modelCombo.setSelectedIndex(0);
    updateNote();
  }

/**
 * Adds StringActionListener to this selection panel.
 *
 * @param listener the listener
 */
  public void addListener(StringActionListener listener) {
    listeners.add(listener);
  }
  
/**
 * Removes StringActionListener from this selection panel.
 *
 * @param listener the listener
 */
  public void removeListener(StringActionListener listener) {
    listeners.removeIdentity(listener);
  }
  
/**
 * Fires notification of this panel state change.
 */
  private void fireSelectionChanged() {
    for(int i = 0; i < listeners.size(); i++) {
      StringActionListener listener = (StringActionListener)listeners.get(i);
      listener.actionPerformed(actionCommand);
    }
  }
  
//**********************************************************************//
//            Interface StringActionListener defines actions            //
//**********************************************************************//
  
/**
 * StringActionListener interface method.  Used for changing of model
 * selection to corresponding selected combo box item.
 *
 * @param actionCommand the command
 */
  @Override
  public void actionPerformed(String actionCommand) {
    if (actionCommand == "model") {
      // model selection
      ModelChoice selectedItem = (ModelChoice)modelCombo.getSelectedItem();
      // A null item counts as the default choice.
      PricingModel selectedModel = selectedItem == null ? null : selectedItem.getModel();
      if (selectedModel == this.selectedModel) {
        // no changes
        return;
      }
      this.selectedModel = selectedModel;
      updateNote();
      fireSelectionChanged();
    }
  }

/**
 * Applies font and resizes combo box.
 *
 * @param font the font
 */
  public void applyFont(Font font) {
    // Always uses the plain style, with the same size rule as layoutComponents.
    font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
    if (modelCombo != null) {
      modelCombo.setFont(font);
      // size fix
      FontMetrics metrics = FallbackFont.getMetrics(font); 
      int comboHeight = Math.max(metrics.getHeight() + 6, 20);
      int comboWidth = Math.max(metrics.charWidth('W') * 13, 150); // cca >= 150
      modelCombo.applySize(comboWidth, comboHeight);
    }
    if (modelLabel != null) {
      modelLabel.setFont(font);
    }
    if (noteLabel != null) {
      noteLabel.setFont(font);
    }
  }
}
