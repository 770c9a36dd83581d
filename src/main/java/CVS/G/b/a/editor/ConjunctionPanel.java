/*
 * Asks whether to add more conditions and records the answer on the ConditionPanelBase as a link
 * operator: the OR label, the AND label, or "FINAL". A click on any button, or a call to
 * setConjunction, passes getConjunction to setLinkOperator and redraws. The finish button is never
 * shown. It lets the ButtonGroup hold a selection that is neither OR nor AND.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.filter.LogicalOperator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;

class ConjunctionPanel extends ComponentPanel implements ActionListener {
   private RadioButton orButton;
   private RadioButton andButton;
   private RadioButton finishButton;
   private JLabel questionLabel;
   private ConditionPanelBase editor;

   public ConjunctionPanel(ConditionPanelBase editor) {
      this.editor = editor;
      this.orButton = new RadioButton(" OR ", Messages.getMessage("General", "OR"));
      this.orButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.andButton = new RadioButton(" AND ", Messages.getMessage("General", "AND"));
      this.andButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      // Hidden; selected when neither OR nor AND applies.
      this.finishButton = new RadioButton("FINAL", Messages.getMessage("OrderEntry", "FINISH"));
      this.finishButton.setVisible(false);
      ButtonGroup group = new ButtonGroup();
      group.add(this.finishButton);
      group.add(this.andButton);
      group.add(this.orButton);
      this.orButton.addActionListener(this);
      this.andButton.addActionListener(this);
      this.finishButton.addActionListener(this);
      this.questionLabel = new JLabel(Messages.getMessage("OrderEntry", "Would you like to add more conditions ?"));
      this.questionLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(this.questionLabel);
      this.add(Box.createVerticalStrut(5));
      this.add(this.orButton);
      this.add(this.andButton);
      this.add(this.finishButton);
      this.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.andButton.setEnabled(enabled);
      this.orButton.setEnabled(enabled);
      this.finishButton.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   /**
    * OR is checked first. When neither visible button is selected, including before any choice has
    * been made, the result is the literal "FINAL".
    */
   public String getConjunction() {
      if (this.orButton.isSelected()) {
         return LogicalOperator.OR.getLabel();
      } else {
         return this.andButton.isSelected() ? LogicalOperator.AND.getLabel() : "FINAL";
      }
   }

   /**
    * Any string other than the AND or OR label, such as "FINAL", selects the hidden finish button.
    * A null argument throws because equals is called on it. The panel is updated directly here
    * instead of relying on the button listeners.
    */
   public void setConjunction(String conjunction) {
      if (conjunction.equals(LogicalOperator.AND.getLabel())) {
         this.andButton.setSelected(true);
      } else if (conjunction.equals(LogicalOperator.OR.getLabel())) {
         this.orButton.setSelected(true);
      } else {
         this.finishButton.setSelected(true);
      }

      this.editor.setLinkOperator(this.getConjunction());
      this.editor.refreshDisplay();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.editor.setLinkOperator(this.getConjunction());
      this.editor.refreshDisplay();
   }

   /**
    * Adds the given listener to all three buttons, alongside this panel's own listener, so outside
    * code also hears every conjunction choice.
    */
   public void setStyle(StringActionListener listener) {
      this.andButton.addActionListener(listener);
      this.orButton.addActionListener(listener);
      this.finishButton.addActionListener(listener);
   }
}
