/*
 * Row for choosing the Calc path, made of a caption, a label-style display of the path and a
 * Browse button. Browse runs OpenOfficePaths.browseForPath and shows any path it accepts. getPath
 * returns whatever the display holds. That starts as the configured value and can be null when the
 * setting is absent.
 */
package CVS.excel;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

public class OpenOfficePathPanel extends ComponentPanel implements ActionListener {
   private final JLabel pathLabel;
   private final AutoSizeLabel pathField;
   private Font font;
   private JButton browseButton;

   OpenOfficePathPanel() {
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      String p = OpenOfficePaths.getConfiguredPath();
      this.pathField = new AutoSizeLabel(p);
      this.browseButton = new JButton();
      this.browseButton.setText(Messages.getMessage("General", "Browse"));
      this.browseButton.setFont(this.font);
      this.browseButton.addActionListener(this);
      // The caption and path sit in an inner row, so the glue below pushes the Browse button to
      // the right edge.
      ComponentPanel transEditPanel = new ComponentPanel();
      transEditPanel.setLayout(new BoxLayout(transEditPanel, BoxLayout.X_AXIS));
      transEditPanel.add(Box.createHorizontalStrut(5));
      this.pathLabel = new JLabel(Messages.getMessage("General", "LibreOffice path") + ":");
      this.pathLabel.setFont(this.font);
      transEditPanel.add(this.pathLabel);
      transEditPanel.add(Box.createHorizontalStrut(5));
      transEditPanel.add(this.pathField);
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(transEditPanel);
      this.add(Box.createHorizontalGlue());
      this.add(this.browseButton);
      this.add(Box.createHorizontalStrut(5));
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // The chooser and retry dialogs are modal. A cancel keeps the previous path in the field.
      String selected = OpenOfficePaths.browseForPath();
      if (selected != null) {
         this.pathField.setText(selected);
      }
   }

   /**
    * Nothing is checked here. browseForPath rejects invalid choices, but the starting configured
    * value is shown as it is.
    */
   public String getPath() {
      return this.pathField.getText();
   }

   @Override
   public void setEnabled(boolean on) {
      // Enabling or disabling passes the same state to the caption, the path display and the
      // button.
      super.setEnabled(on);
      this.pathField.setEnabled(on);
      this.browseButton.setEnabled(on);
      this.pathLabel.setEnabled(on);
   }
}
