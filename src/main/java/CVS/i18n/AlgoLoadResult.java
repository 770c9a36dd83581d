package CVS.i18n;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Dialog asking for the name of a new internationalization category.
 */
class AlgoLoadResult extends PopupContent {
   private final EditorField categoryField;
   private final OkCancelPane buttonBar;
   private boolean accepted;

   AlgoLoadResult() {
      setTitle(Messages.getMessage("General", "New Category"));

      categoryField = new EditorField("Category");
      categoryField.setFixedSize(250, categoryField.getPreferredDimension().height);

      buttonBar = new OkCancelPane(BoxLayout.X_AXIS, 10, "Create", "Cancel");
      buttonBar.addListener(getActionListener());

      ComponentPanel content = new ComponentPanel();
      content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
      JLabel label = new JLabel(Messages.getMessage("General", "Category"));
      label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      content.add(label);
      content.add(Box.createHorizontalStrut(10));
      content.add(categoryField);

      setLayout(new BorderLayout(10, 10));
      add(content, BorderLayout.CENTER);
      add(buttonBar, BorderLayout.SOUTH);
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
   }

   @Override
   public void release() {
      if (canClose()) { return; }

      buttonBar.removeListener(getActionListener());
      buttonBar.dispose();
      categoryField.dispose();

      super.release();
   }

   @Override
   protected void onCommand(String cmd) {
      if (cmd.equals("Ok")) {
         accepted = true;
         requestClose();
      } else if (cmd.equals("Cancel")) {
         accepted = false;
         requestClose();
      } else {
         super.onCommand(cmd);
      }
   }

   public boolean isAccepted() {
      return accepted;
   }

   /**
    * The typed name without surrounding blanks; empty when nothing was typed.
    */
   public String getCategory() {
      return categoryField.getText().trim();
   }
}
