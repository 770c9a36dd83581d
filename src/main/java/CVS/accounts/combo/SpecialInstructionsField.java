/*
 * Shows a single-line text entry for special instructions, with an optional title row holding a
 * used/limit character count. The limit comes from the selected account through updateAccount,
 * which moves itself onto the Swing event thread and passes the text through again when the limit
 * changes. The document filter and focus listener are built with a reference to this field. The
 * count methods do nothing when the title row is hidden. dispose detaches the filter, the focus
 * listener and every key listener added through addKeyListener.
 */
package CVS.accounts.combo;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.orderentry2.AccountDescription;
import CVS.i18n.Messages;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class SpecialInstructionsField
  extends TransparentPanel
{
  private SizeLimitFilter documentFilter;
  private AutoPopupFocusListener focusListener;
  private JTextField textField;
  private JLabel label;
  JLabel countLabel;
  boolean showLabel = true;
  
  /**
   * Character limit for the current account; a negative value hides the count. Volatile, so a read
   * on another thread sees the latest value.
   */
  volatile int maxLength = -1;
  private AccountDescription account;
  /**
   * Records listeners added through addKeyListener so dispose can detach them from the text field.
   */
  private List keyListeners;
  
  public SpecialInstructionsField()
  {
    this(true);
  }
  
  public SpecialInstructionsField(boolean showLabel)
  {
    this.showLabel = showLabel;
    
    this.textField = new JTextField(30);
    this.textField.setAutoscrolls(true);
    this.label = new JLabel(Messages.getMessage("OrderEntry", "id_special_instructions"));
    
    this.keyListeners = new ArrayList(1);
    this.maxLength = -1;
    this.account = null;
    this.documentFilter = new SizeLimitFilter(this);
    
    Document doc = this.textField.getDocument();
    // Only an AbstractDocument accepts a DocumentFilter, so other document types get no filter.
    if ((doc instanceof AbstractDocument)) {
      ((AbstractDocument)doc).setDocumentFilter(this.documentFilter);
    }
    this.focusListener = new AutoPopupFocusListener(this);
    // Without the title row there is no count to show, so the focus listener is not attached.
    if (showLabel) {
      this.textField.addFocusListener(this.focusListener);
    }
    this.countLabel = new JLabel();
    this.countLabel.setForeground(Color.GRAY);
    this.countLabel.setVisible(false);
    
    // Goes through the setFont override, which also styles both labels when showLabel is true.
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    layoutFields();
  }
  
  @Override
  public void dispose()
  {
    if (canClose()) {
      return;
    }
    try
    {
      if (this.textField != null)
      {
        this.textField.removeAll();
        this.textField.removeFocusListener(this.focusListener);
        this.focusListener = null;
        
        Document doc = this.textField.getDocument();
        if ((doc instanceof AbstractDocument)) {
          ((AbstractDocument)doc).setDocumentFilter(null);
        }
        this.documentFilter = null;
        // Detaches each key listener recorded by addKeyListener; listeners added to the text field
        // by other means stay attached.
        if (this.keyListeners != null)
        {
          Iterator itr = this.keyListeners.iterator();
          while (itr.hasNext())
          {
            KeyListener keyListener = (KeyListener)itr.next();
            this.textField.removeKeyListener(keyListener);
          }
          this.keyListeners.clear();
        }
      }
    }
    catch (Throwable t)
    {
      // Errors are reported rather than thrown, so super.dispose still runs.
      ErrorReporter.report(t, getClass(), "SpecialInstructionsField.release()");
    }
    super.dispose();
  }
  
  private void layoutFields()
  {
    this.textField.setBorder(BorderFactory.createTitledBorder(""));
    // With the title row, the label sits left and the count right above the field; without it the
    // field fills the panel alone.
    if (this.showLabel)
    {
      setLayout(new BorderLayout(5, 5));
      TransparentPanel panel = new TransparentPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      
      panel.add(this.label);
      panel.add(Box.createHorizontalGlue());
      
      panel.add(this.countLabel);
      
      add(panel, "North");
      add(this.textField, "Center");
    }
    else
    {
      setLayout(new BorderLayout());
      add(this.textField, "Center");
    }
  }
  
  public void setText(String text)
  {
    if (this.textField != null) {
      this.textField.setText(text);
    }
  }
  
  public String getText()
  {
    if (this.textField != null)
    {
      String text = this.textField.getText();
      return text;
    }
    return null;
  }
  
  public void updateAccount(AccountDescription acct)
  {
    // Called from another thread, the update is reposted to the event thread with the same account
    // and this call returns at once.
    if (!SwingUtils.isOnEventThread())
    {
      SwingUtils.invokeLater(new UpdateAccountTask(this, acct));
      return;
    }
    try
    {
      boolean isChange = false;
      // A different reference, or null for both old and new, counts as a change; for the same
      // non-null object the equals test decides.
      if (acct != this.account) {
        isChange = true;
      } else if (this.account == null) {
        isChange = true;
      } else if (!this.account.equals(acct)) {
        isChange = true;
      }
      if (isChange)
      {
        this.account = acct;
        int current = this.maxLength;
        this.maxLength = OrderEntryUtilities.getSpecialInstrMaxChar(acct);
        boolean changed = current != this.maxLength;
        // Only a changed limit touches the text. Setting it again sends it through the installed
        // document filter under the new limit, so the field is re-read before the caret moves to
        // its end.
        if (changed) {
          String text = this.textField.getText();
          if (text == null) {
            text = "";
          }
          this.textField.setText(text);
          text = this.textField.getText();
          if (text == null) {
            text = "";
          }
          this.textField.setCaretPosition(text.length());
          if (this.maxLength < 0)
          {
            hideCharsCount();
          }
          else if (this.textField.hasFocus())
          {
            showCharsCount();
          }
          else
          {
            hideCharsCount();
          }
        }
      }
    }
    catch (Throwable t)
    {
      // A failure is reported, not thrown; if getSpecialInstrMaxChar throws, account already holds
      // the new value while maxLength keeps the old one.
      ErrorReporter.report(t, getClass(), "SpecialInstructionsField.updateAccount()");
    }
  }
  
  @Override
  public void requestFocus()
  {
    if (this.textField != null) {
      this.textField.requestFocus();
    }
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    if (this.textField != null) {
      this.textField.setEnabled(enabled);
    }
    super.setEnabled(enabled);
  }
  
  @Override
  public boolean isEnabled()
  {
    // Read from the text field, which setEnabled keeps in step with the panel.
    if (this.textField != null)
    {
      boolean enable = this.textField.isEnabled();
      return enable;
    }
    boolean enabled = super.isEnabled();
    
    return enabled;
  }
  
  @Override
  public void addKeyListener(KeyListener keyListener)
  {
    // Listeners go on the text field, not the panel, so they receive typing; a null listener is
    // ignored.
    if ((this.textField != null) && (keyListener != null))
    {
      this.textField.addKeyListener(keyListener);
      this.keyListeners.add(keyListener);
    }
  }
  
  @Override
  public void removeKeyListener(KeyListener keyListener)
  {
    if (this.textField != null)
    {
      this.textField.removeKeyListener(keyListener);
      this.keyListeners.remove(keyListener);
    }
  }
  
  @Override
  public void setForeground(Color fgColor)
  {
    // Only the two labels are recoloured; super is not called, so the text field and the panel
    // keep their colours.
    if (this.label != null) {
      this.label.setForeground(fgColor);
    }
    if (this.countLabel != null) {
      this.countLabel.setForeground(fgColor);
    }
  }
  
  @Override
  public void setFont(Font font)
  {
    if (this.textField != null) {
      this.textField.setFont(font);
    }
    if (this.showLabel)
    {
      if (this.label != null) {
        this.label.setFont(font);
      }
      if (this.countLabel != null) {
        this.countLabel.setFont(font);
      }
    }
    super.setFont(font);
  }
  
  final void showCharsCount()
  {
    if (!this.showLabel) {
      return;
    }
    try
    {
      if (this.countLabel != null)
      {
        if (this.maxLength < 0)
        {
          this.countLabel.setVisible(false);
        }
        else
        {
          this.countLabel.setVisible(true);
          
          // Existing count text is kept, so a count is computed here only after hideCharsCount has
          // cleared it; e.g. text "ABC" with maxLength 40 shows "3/40".
          String currentText = this.countLabel.getText();
          if ((currentText != null) && (currentText.length() != 0)) {
            return;
          }
          String text = this.textField.getText();
          if (text == null) {
            text = "";
          }
          int length = text.length();
          String newText = length + "/" + this.maxLength;
          this.countLabel.setText(newText);
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SpecialInstructionsField.showCharsCountLabel()");
      
      // On any failure the count is hidden instead.
      hideCharsCount();
    }
  }
  
  final void hideCharsCount()
  {
    if (!this.showLabel) {
      return;
    }
    if (this.countLabel != null)
    {
      this.countLabel.setVisible(false);
      // Clearing the text lets the next showCharsCount compute a fresh count.
      this.countLabel.setText("");
    }
  }
  
  final void updateCharsCount(int currentSize, int maxCount)
  {
    if (!this.showLabel) {
      return;
    }
    if (this.countLabel != null) {
      // A negative size or limit hides the count; otherwise the text is updated but made visible
      // only while the field has focus.
      if ((maxCount < 0) || (currentSize < 0))
      {
        hideCharsCount();
      }
      else
      {
        String text = currentSize + "/" + maxCount;
        this.countLabel.setText(text);
        if ((this.textField != null) && (this.textField.hasFocus())) {
          this.countLabel.setVisible(true);
        }
      }
    }
  }
}
