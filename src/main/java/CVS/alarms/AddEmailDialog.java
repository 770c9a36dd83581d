package CVS.alarms;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks for one email address in three fields: name, domain and suffix. Typing '@' in the name
 * field moves to the domain field, typing '.' in the domain field moves to the suffix field.
 */
class AddEmailDialog extends PopupContent
{
   final EmailPanel panel;
   JTextField userField;
   JTextField domainField;
   JTextField suffixField;
   private Font font;
   private FontMetrics fontMetrics;
   private OkCancelPane buttonPanel;
   private AtKeyFocusListener atListener;
   private DotKeyFocusListener dotListener;
   private boolean confirmed;

   AddEmailDialog(EmailPanel panel)
   {
      super();
      this.panel = Objects.requireNonNull(panel);
      this.setTitle(Messages.getMessage("General", "Add"));
      this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      this.fontMetrics = FallbackFont.getMetrics(font);

      userField = new JTextField(12);
      domainField = new JTextField(10);
      suffixField = new JTextField(4);
      userField.setFont(font);
      domainField.setFont(font);
      suffixField.setFont(font);
      atListener = new AtKeyFocusListener(this);
      dotListener = new DotKeyFocusListener(this);
      userField.addKeyListener(atListener);
      domainField.addKeyListener(dotListener);

      buttonPanel = new OkCancelPane(BoxLayout.X_AXIS);
      buttonPanel.addListener(this.getActionListener());
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 5, 5, 5));

      buildLayout();
   }

   private void buildLayout()
   {
      ComponentPanel fields = new ComponentPanel();
      fields.setLayout(new BoxLayout(fields, BoxLayout.X_AXIS));
      fields.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
      fields.add(userField);
      fields.add(label("@"));
      fields.add(domainField);
      fields.add(label("."));
      fields.add(suffixField);
      fields.setHeight2(fontMetrics.getHeight() + 8);

      ComponentPanel all = new ComponentPanel();
      all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
      all.add(fields);
      all.add(Box.createVerticalStrut(5));
      all.add(buttonPanel);

      setLayout(new BorderLayout());
      add(all, BorderLayout.CENTER);
   }

   private JLabel label(String text)
   {
      JLabel l = new JLabel(" " + text + " ");
      l.setFont(font);
      return l;
   }

   /**
    * "Ok" confirms only a complete address that the list does not hold yet; every command hides
    * the dialog.
    */
   @Override
   protected void onCommand(String cmd)
   {
      if (cmd.equals("Ok"))
      {
         boolean complete = !userField.getText().trim().isEmpty() && !domainField.getText().trim().isEmpty()
               && !suffixField.getText().trim().isEmpty();
         confirmed = complete && !panel.tableModel.containsEmail(getEmail());
      }
      if (cmd.equals("Cancel"))
      {
         confirmed = false;
      }
      hide();
   }

   public boolean isConfirmed()
   {
      return confirmed;
   }

   /**
    * The address, for example "jane" "example" "com" gives "jane@example.com".
    */
   public String getEmail()
   {
      return userField.getText().trim() + "@" + domainField.getText().trim() + "." + suffixField.getText().trim();
   }

   @Override
   public void destroy()
   {
      if (canClose())
         return;
      userField.removeKeyListener(atListener);
      domainField.removeKeyListener(dotListener);
      buttonPanel.removeListener(this.getActionListener());
      buttonPanel.destroy();
      super.destroy();
   }
}
