/*
 * Shows a popup in which the user picks one of three icon styles, previews the matching image, and
 * continues. The constructor builds the widgets in initialize, then lays them out and attaches the
 * shared IconSelectionListener in layoutComponents. That order matters because the listener must
 * exist before it is added to the radios. Each radio click passes through the listener to
 * onRadioSelected, which records selectedRadio and swaps the preview image. The continue button
 * requests close, after which callers read getSelectedVersion to map the chosen radio to a
 * LayoutVersion.
 */
package CVS.workspace;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.M.panels.LayoutVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

public class ApplicationIconsDialog extends CVS.ComponentsV2.PopupContent {

   private IconSelectionListener iconSelectionListener;
   private JTextPane messagePane;
   private CVS.ComponentsV2.RadioButton legacyRadio;
   private CVS.ComponentsV2.RadioButton modernRadio;
   private CVS.ComponentsV2.RadioButton unifiedRadio;
   /**
    * Tracks the current choice by identity: it starts as unifiedRadio and is compared with ==
    * against the three radio fields in getSelectedVersion and onRadioSelected.
    */
   private CVS.ComponentsV2.RadioButton selectedRadio;
   private JLabel previewLabel;
   private OkPane continueButton;

   public ApplicationIconsDialog() {

      initialize();
      layoutComponents();
   }

   @Override
   public void dispose() {

      if (!canClose()) {      
         // Listeners are removed before the fields are nulled, so the button and the radios keep
         // no reference back to this dialog through the shared listener.
         continueButton.removeListener(getActionListener());
         continueButton.dispose();
         legacyRadio.removeActionListener(iconSelectionListener);
         modernRadio.removeActionListener(iconSelectionListener);
         unifiedRadio.removeActionListener(iconSelectionListener);
         messagePane = null;

         legacyRadio = null;
         modernRadio = null;
         unifiedRadio = null;
         previewLabel = null;
         iconSelectionListener = null;

         // The superclass teardown runs last, after this dialog has let go of its own widgets.
         super.dispose();
      }
   }

   private void initialize() {
      setTitle(CVS.i18n.Messages.getMessage("General", "id_choose_application_icons"));
      setLayout(new BorderLayout());
      createRadioButtons();
      createMessagePane();
      createPreviewLabel();
      createContinueButton();
      // Created after the radios but before layoutComponents, which attaches it in
      // setupButtonGroup; reversing the two steps would add a null listener to every radio.
      iconSelectionListener = new IconSelectionListener(this);
      // Because messagePane already exists at this point, the overridden setFont also pushes this
      // plain font down to every child widget.
      setFont(FontFactory
         .getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
   }

   private void createRadioButtons() {
      unifiedRadio = new CVS.ComponentsV2.RadioButton("Unified", CVS.i18n.Messages.getMessage("Properties",
         "id_unified_icons"));
      legacyRadio = new CVS.ComponentsV2.RadioButton("Legacy", CVS.i18n.Messages.getMessage("Properties",
         "id_legacy"));
      modernRadio = new CVS.ComponentsV2.RadioButton("Modern", CVS.i18n.Messages.getMessage("Properties",
         "id_modern_icons"));
      // Matches the radio that layoutComponents marks selected, so the field and the button group
      // agree from the start.
      selectedRadio = unifiedRadio;
   }

   private void createMessagePane() {
      messagePane = new JTextPane();
      messagePane.setBackground(new Color(0xEE, 0xEE, 0xEE));
      messagePane.setOpaque(true);
      messagePane.setEditable(false); // Make it read-only
      messagePane.setText(CVS.i18n.Messages.getMessage("General", "id_application_icons_dialog_message"));
   }

   private void createPreviewLabel() {
      previewLabel = new JLabel();
      previewLabel.setHorizontalAlignment(JLabel.CENTER);
   }

   private void createContinueButton() {
      continueButton = new OkPane(0, "Continue");
      continueButton.addListener(getActionListener());
   }

   private void layoutComponents() {
      setupButtonGroup();
      ComponentPanel versionPanel = createVersionPanel();
      ComponentPanel topPanel = createTopPanel(versionPanel);
      ComponentPanel bottomPanel = createBottomPanel();
      // setSelected changes the model without firing an ActionEvent, so onRadioSelected is not
      // called and the first preview has to be loaded explicitly on the next line.
      unifiedRadio.setSelected(true);
      showPreview("unified icons"); 
      add(topPanel, BorderLayout.NORTH);
      add(previewLabel, BorderLayout.CENTER);
      add(bottomPanel, BorderLayout.SOUTH);
      setBorder(new EmptyBorder(10, 10, 10, 10));
   }

   private void setupButtonGroup() {
      // The group keeps the three radios mutually exclusive, so exactly one stays selected after
      // the initial selection.
      ButtonGroup group = new ButtonGroup();
      group.add(unifiedRadio);
      group.add(legacyRadio);
      group.add(modernRadio);
      unifiedRadio.addActionListener(iconSelectionListener);
      legacyRadio.addActionListener(iconSelectionListener);
      modernRadio.addActionListener(iconSelectionListener);
   }

   private ComponentPanel createVersionPanel() {
      ComponentPanel versionPanel = new ComponentPanel();
      AutoSizeLabel versionLabel = new AutoSizeLabel(CVS.i18n.Messages.getMessage("Properties",
         "id_icons_version"));

      versionPanel.setLayout(new BoxLayout(versionPanel, BoxLayout.X_AXIS));
      versionPanel.add(Box.createHorizontalStrut(5));
      versionPanel.add(versionLabel);
      // Radios appear left to right as legacy, modern, unified, separated by fixed struts: 75
      // pixels after the label and 35 between radios.
      versionPanel.add(Box.createHorizontalStrut(75));
      versionPanel.add(legacyRadio);
      versionPanel.add(Box.createHorizontalStrut(35));
      versionPanel.add(modernRadio);
      versionPanel.add(Box.createHorizontalStrut(35));
      versionPanel.add(unifiedRadio);

      return versionPanel;
   }

   private ComponentPanel createTopPanel(JPanel versionPanel) {
      ComponentPanel topPanel = new ComponentPanel();
      topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
      topPanel.add(Box.createVerticalStrut(15));
      topPanel.add(messagePane);
      topPanel.add(Box.createVerticalStrut(15));
      topPanel.add(versionPanel);
      topPanel.add(Box.createVerticalStrut(15));
      return topPanel;
   }

   private ComponentPanel createBottomPanel() {
      ComponentPanel bottomPanel = new ComponentPanel();
      bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.PAGE_AXIS));
      bottomPanel.add(Box.createVerticalStrut(15));
      bottomPanel.add(continueButton);
      bottomPanel.add(Box.createVerticalStrut(15));
      return bottomPanel;
   }

   /**
    * Loads the named icon resource and stretches it to exactly 735 by 520 pixels with smooth
    * scaling, whatever the source's aspect ratio; the result replaces the label's current icon.
    */
   private void showPreview(String iconResource) {
      Image componentImage = IconLoader.loadIcon(iconResource).getImage();
      int width = 735; 
      int height = 520;

      Image scaledImage = componentImage.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);
      previewLabel.setIcon(new ImageIcon(scaledImage));
   }

   /**
    * Maps the current radio to a layout version by identity: unified gives V2024, modern V2021,
    * legacy LEGACY; null comes back only if selectedRadio matches none of the three.
    */
   public LayoutVersion getSelectedVersion() {

      LayoutVersion selectedVersion = null;

      if (selectedRadio == unifiedRadio) {
         selectedVersion = LayoutVersion.V2024;
      } else if (selectedRadio == modernRadio) {
         selectedVersion = LayoutVersion.V2021;
      } else if (selectedRadio == legacyRadio) {
         selectedVersion = LayoutVersion.LEGACY;
      }
      return selectedVersion;

   }

   private void onRadioSelected(ActionEvent e) {

      // The cast relies on the listener being attached only to the three RadioButton fields.
      CVS.ComponentsV2.RadioButton radio = (CVS.ComponentsV2.RadioButton) e.getSource();

      // Return if us re-affirming our selection
      if (radio == selectedRadio) {
         return;
      }
      // The choice is stored before the preview loads, so getSelectedVersion reflects the click
      // even if loading the image throws.
      selectedRadio = radio;
      if (radio == unifiedRadio) {
         showPreview("unified icons");
      } else if (radio == modernRadio) {
         showPreview("modern icons");
      } else if (radio == legacyRadio) {
         showPreview("legacy icons");
      }

   }

   @Override
   public void setFont(Font font) {
      super.setFont(font);

      // messagePane serves as the marker that the child widgets exist; a call arriving before
      // createMessagePane only sets the dialog's own font.
      if (messagePane == null) {
         return;
      }
      // A failure while restyling a child is reported instead of thrown, and children after the
      // failing one keep their old font.
      try {
         messagePane.setFont(font);
         continueButton.setFont(font);
         legacyRadio.setFont(font);
         modernRadio.setFont(font);
         unifiedRadio.setFont(font);
         previewLabel.setFont(font);
      } catch (Throwable t) {
         CVS.util.ErrorReporter.report(t, getClass(), "Application Icons Dialog - Set font");
      }
   }

   @Override
   protected void onCommand(String command) {
      // Every command, whatever its text, just requests close; the chosen style is read afterwards
      // through getSelectedVersion.
      requestClose();
   }

   /*
    * Forwards the selection of one of the radio buttons to the dialog.
    */
   private static class IconSelectionListener implements ActionListener {

      private ApplicationIconsDialog dialog;

      public IconSelectionListener(ApplicationIconsDialog dialog) {
         this.dialog = dialog;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         dialog.onRadioSelected(e);
      }
   }

}
