/*
 * Builds the settings panel for the price simulation: four rows of controls plus a side
 * VolumeSelectPanel, and turns their actions into calls on a PriceSettingsListener or the
 * VolumeModel. Enter in the price or deviation field and clicks on the reset and template buttons
 * all arrive in actionPerformed, which matches the command string and forwards the value. The
 * switch arrives in checkPerformed and sets the model's enabled flag. The panel registers with the
 * model as a ModeListener, and onModeChanged keeps the switch and the side panel's visibility in
 * step with the model. showDetails and hideDetails toggle the preloader and requeue themselves
 * through small tasks when called off the event thread. destroy detaches the listeners and nulls
 * the model and callbacks, after which the handlers forward nothing.
 */
package CVS.orderentry.watermark;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.contract.PriceField;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A settings panel to change prices of instruments
 */
class PriceSettingsPanel extends ComponentPanel implements StringActionListener, CheckListener, ModeListener
  {
  /**
   * Both arguments are stored as given. The model is dereferenced below, so a null model fails
   * during construction, while a null callbacks only turns every forwarded action into a no-op.
   */
  public PriceSettingsPanel(final VolumeModel model, final PriceSettingsListener callbacks_)
    {
    this.model = model;
    callbacks = callbacks_;

    setBackground(Color.WHITE);
    
    // Sizes in this constructor pass through UiScale. With a 12-point default font they stay as
    // written; with a 14-point font, 140 becomes round(140 * 14 / 12) = 163.
    setHeight2(UiScale.scaleFontSize(140));

    final Font plainFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    priceField = new PriceField("PRC");
    priceField.setPrice('2', 0.01);
    // The percentage the user may enter is limited to -1000 to 1000. Input is not normalized, and
    // the field starts at 0.
    priceField.setMinValue(-1000.0);
    priceField.setMaxValue(1000.0);
    priceField.setNormalizeInput(false);
    priceField.displayValue(0.0);
    priceField.setFont(plainFont);
    priceField.setFixedSize(UiScale.scaleDimension(50), UiScale.scaleFontSize(20));
    // Pressing Enter calls actionPerformed with this field's name, which is how the price branch
    // is selected there.
    priceField.addEnterListener(this);

    deviationField = new IntegerField2("DEV");
    // The deviation count is an integer from -5 to 5, starting at 0, and is forwarded unchanged
    // through onIndexChanged.
    deviationField.setMinimum(-5);
    deviationField.setMaximum(5);
    deviationField.setValue(0);
    deviationField.setFont(plainFont);
    deviationField.setFixedSize(UiScale.scaleDimension(50), UiScale.scaleFontSize(20));
    deviationField.addEnterListener(this);

    resetSelectedButton = new IconButton(Messages.getMessage("General", "id_reset"), IconLoader.loadIcon("Remove"));
    resetSelectedButton.setFixedSize(UiScale.scaleDimension(25), UiScale.scaleFontSize(25));
    // IconButtons are matched in actionPerformed by getCommand, while the ColoredButtons below are
    // matched by getLabel.
    resetSelectedButton.addListener(this);
    
    resetAllButton = new IconButton(Messages.getMessage("General", "id_reset_all"), IconLoader.loadIcon("Remove"));
    resetAllButton.setFixedSize(UiScale.scaleDimension(25), UiScale.scaleFontSize(25));
    resetAllButton.addListener(this);

    final Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    
    loadButton = new ColoredButton("Load");
    loadButton.setCaption(Messages.getMessage("General", "id_load"));
    loadButton.setFont(boldFont);
    loadButton.setFixedSize(UiScale.scaleDimension(100), UiScale.scaleFontSize(30));
    loadButton.addActionListener(this);

    saveButton = new ColoredButton("Save");
    saveButton.setCaption(Messages.getMessage("General", "id_save"));
    saveButton.setFont(boldFont);
    saveButton.setFixedSize(UiScale.scaleDimension(100), UiScale.scaleFontSize(30));
    saveButton.addActionListener(this);
    
    manageButton = new ColoredButton("Manage");
    manageButton.setCaption(Messages.getMessage("General", "id_manage"));
    manageButton.setFont(boldFont);
    manageButton.setFixedSize(UiScale.scaleDimension(100), UiScale.scaleFontSize(30));
    manageButton.addActionListener(this);
    
    synchCheckBox = new SwitchButton("SynchOpt", "");
    // The switch and the side panel's visibility are both seeded from model.isEnabled(), so they
    // agree before any mode event arrives.
    synchCheckBox.setSelected(model.isEnabled());
    synchCheckBox.addCheckListener(this);

    // The preloader sits in the price row between two glues; it is hidden at the end of the
    // constructor and appears only through showDetails.
    detailsPanel = new PreloaderPanel();

    sidePanel = new VolumeSelectPanel(model);
    sidePanel.setVisible(model.isEnabled());
    
    final ComponentPanel changeRow = new ComponentPanel();
    changeRow.setLayout( new BoxLayout( changeRow, BoxLayout.X_AXIS ) );
    changeRow.add( Box.createHorizontalStrut( 10 ) );
    changeRow.add(new JLabel(IconLoader.loadIcon(">")));
    changeRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_change_price_selected_instruments") + " "));
    changeRow.add(priceField);
    changeRow.add(new AutoSizeLabel(" %"));
    changeRow.add(Box.createHorizontalStrut(5));
    changeRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_or")));
    changeRow.add(Box.createHorizontalStrut(5));
    changeRow.add(deviationField);
    changeRow.add(Box.createHorizontalStrut(5));
    changeRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_deviations")));
    changeRow.add( Box.createHorizontalGlue() );
    changeRow.add( detailsPanel );
    changeRow.add( Box.createHorizontalGlue() );

    final ComponentPanel resetRow = new ComponentPanel();
    resetRow.setLayout( new BoxLayout( resetRow, BoxLayout.X_AXIS ) );
    resetRow.add( Box.createHorizontalStrut( 10 ) );
    resetRow.add(new JLabel(IconLoader.loadIcon(">")));
    resetRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_reset_price_selected_instruments") + " "));
    resetRow.add(resetSelectedButton);
    resetRow.add(new AutoSizeLabel(" " + Messages.getMessage("General", "id_wi_reset_price_all_instruments") + " "));
    resetRow.add(resetAllButton);
    resetRow.add( Box.createHorizontalGlue() );

    final ComponentPanel optionsRow = new ComponentPanel();
    optionsRow.setLayout( new BoxLayout( optionsRow, BoxLayout.X_AXIS ) );
    optionsRow.add( Box.createHorizontalStrut( 10 ) );
    optionsRow.add(new JLabel(IconLoader.loadIcon(">")));
    optionsRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_for_options")));
    optionsRow.add(Box.createHorizontalStrut(5));
    optionsRow.add(synchCheckBox);
    optionsRow.add(Box.createHorizontalStrut(5));
    optionsRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_use_fair_value")));
    optionsRow.add( Box.createHorizontalGlue() );

    final ComponentPanel templatesRow = new ComponentPanel();
    templatesRow.setLayout( new BoxLayout( templatesRow, BoxLayout.X_AXIS ) );
    templatesRow.add( Box.createHorizontalStrut( 10 ) );
    templatesRow.add(new JLabel(IconLoader.loadIcon(">")));
    templatesRow.add(new AutoSizeLabel(Messages.getMessage("General", "id_wi_use_templates")));
    templatesRow.add( Box.createHorizontalGlue() );
    templatesRow.add(saveButton);
    templatesRow.add( Box.createHorizontalGlue() );
    templatesRow.add(loadButton);
    templatesRow.add( Box.createHorizontalGlue() );
    templatesRow.add(manageButton);
    templatesRow.add( Box.createHorizontalGlue() );

    final ComponentPanel rows = new ComponentPanel();
    // A one-column grid gives each of the four rows the same height.
    rows.setLayout(new GridLayout(4, 1));
    rows.add(changeRow);
    rows.add(resetRow);
    rows.add(optionsRow);
    rows.add(templatesRow);
    
    sidePanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 35, 5) );

    setLayout(new BorderLayout());
    add(rows, BorderLayout.CENTER);
    add(sidePanel, BorderLayout.EAST);
    
    setBorder(BorderFactory.createEtchedBorder());

    // Starts with the preloader hidden; if the constructor runs off the event thread, this is
    // deferred through HideDetailsTask.
    hideDetails();
    
    // Registered last, so every component that onModeChanged touches already exists when it can
    // first run.
    model.addListener(this);
    }
    
  @Override
  public void destroy()
    {
    if(canClose())
      return;

    // The model listener is removed first, so no mode event can reach the components being
    // disposed below.
    model.removeListener(this);
    detailsPanel.destroy();

    synchCheckBox.removeCheckListener(this);
    synchCheckBox.dispose();
   
    saveButton.removeActionListener(this);
    saveButton.destroy();
    loadButton.removeActionListener(this);
    loadButton.destroy();
    manageButton.removeActionListener(this);
    manageButton.destroy();
    
    resetSelectedButton.removeListener(this);
    resetSelectedButton.dispose();

    resetAllButton.removeListener(this);
    resetAllButton.dispose();

    priceField.removeEnterListener(this);
    priceField.dispose();

    deviationField.removeEnterListener(this);
    deviationField.dispose();
    
    sidePanel.destroy();
    
    // With these cleared, actionPerformed, checkPerformed and onModeChanged stop reaching the
    // listener and the model, since each reads the field into a local and checks it for null.
    callbacks = null;
    model = null;

    super.destroy();
    }
    
  /**
   * Each branch compares the command with one control's identifier, forwards at most one callback
   * and returns; an unmatched command is ignored. Copying callbacks into a local before the null
   * check means that a destroy clearing the field between the check and the call cannot cause a
   * NullPointerException.
   */
  @Override
  public void actionPerformed(final String command)
    {
    if(command.equals(priceField.getFieldName()))
      {
      // The value is sent as entered: typing 2.5 and pressing Enter calls onPriceChanged(2.5).
      final double ret = priceField.getValue();

      // Ответ цены
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.onPriceChanged(ret);

      // Установку фокуса вернем в поле
      priceField.requestFocus();
      return;
      }

    if(command.equals(deviationField.getFieldName()))
      {
      // Same flow for the deviation index: typing -2 and pressing Enter calls onIndexChanged(-2).
      final int ret = deviationField.getValue();

      // Ответ коэффициента
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.onIndexChanged(ret);

      // Установку фокуса вернем в поле
      deviationField.requestFocus();
      return;
      }

    // Обнуление цены
    if(command.equals(resetSelectedButton.getCommand()))
      {
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.onReset();
      return;
      }

    // Сброс цен на всех контрактах
    if(command.equals(resetAllButton.getCommand()))
      {
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.resetAll();
      return;
      }

    // Сохранение шаблона
    if(command.equals(saveButton.getLabel()))
      {
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.saveTemplates();
      return;
      }
      
    // Загрузка шаблона
    if(command.equals(loadButton.getLabel()))
      {
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.loadTemplates();
      return;
      }
    
    // The template buttons only trigger their callbacks; loading, saving and managing are all done
    // by the listener.
    if(command.equals(manageButton.getLabel()))
      {
      final PriceSettingsListener callbacks = this.callbacks;
      if(callbacks != null)
        callbacks.manageTemplates();
      return;
      }
    }

  @Override
  public void checkPerformed(final String command, final boolean checked)
    {
    // Only the switch is handled here. Its new state goes straight to the model, and the side
    // panel is not changed here; its visibility changes only when onModeChanged runs.
    if(command.equals(synchCheckBox.getActionCommand()))
      {
      final VolumeModel model = this.model;
      if(model != null)
        model.setEnabled(checked);
      return;
      }
    }

  @Override
  public void setEnabled(final boolean enabled)
    {
    // Passes the enabled state to every child as well as to the panel itself. The null guards let
    // this run even if it is invoked while the fields are still unassigned during construction.
    super.setEnabled(enabled);

    if(priceField != null)
      priceField.setEnabled(enabled);
    if(deviationField != null)
      deviationField.setEnabled(enabled);
    if(resetSelectedButton != null)
      resetSelectedButton.setEnabled(enabled);
    if(resetAllButton != null)
      resetAllButton.setEnabled(enabled);
    if(loadButton != null)
      loadButton.setEnabled(enabled);
    if(saveButton != null)
      saveButton.setEnabled(enabled);
    if(manageButton != null)
      manageButton.setEnabled(enabled);
    if(synchCheckBox != null)
      synchCheckBox.setEnabled(enabled);
    if(sidePanel != null)
      sidePanel.setEnabled(enabled);
    }
    
  /**
   * Display preloader panel
   */
  public void showDetails()
    {
    // Off the event thread, the call is handed to ShowDetailsTask, whose execute calls this method
    // again once invokeLater runs it.
    if(!SwingUtils.isOnEventThread())
      {
      SwingUtils.invokeLater(new ShowDetailsTask(this));
      return;
      }

    detailsPanel.setVisible(true);

    // Revalidation is needed because the preloader takes space in the price row's BoxLayout;
    // repaint then redraws the changed area.
    revalidate();
    repaint();
    }

  /**
   * Hide preloader panel
   */
  public void hideDetails()
    {
    // Mirror of showDetails, deferring through HideDetailsTask.
    if(!SwingUtils.isOnEventThread())
      {
      SwingUtils.invokeLater(new HideDetailsTask(this));
      return;
      }
    
    detailsPanel.setVisible(false);

    revalidate();
    repaint();
    }

  @Override
  public void onModeChanged()
    {
    // The model is read once into a local. After destroy it is null, and the method returns
    // without touching the switch or the side panel.
    final VolumeModel model = this.model;
    if(model == null)
      return;

    // The switch is set only when it disagrees with the model, so a change that came from the
    // switch itself is not pushed back into it.
    if(synchCheckBox.isSelected() != model.isEnabled())
      synchCheckBox.setSelected(model.isEnabled());
    sidePanel.setVisible(model.isEnabled());
    }

  private PriceField priceField;
  private IntegerField2 deviationField;

  private IconButton resetSelectedButton;
  private IconButton resetAllButton;

  private ColoredButton loadButton;
  private ColoredButton saveButton;
  private ColoredButton manageButton;

  private SwitchButton synchCheckBox;

  private VolumeSelectPanel sidePanel;
  private PreloaderPanel detailsPanel;

  /**
   * Not final, because destroy sets them to null, which every handler treats as detached.
   */
  private VolumeModel model;
  private PriceSettingsListener callbacks;
  }
