/*
 * Status-bar entry with a localized quantity label beside a QuantityEditor, passing every edit on
 * to QuantityListeners. initialize creates the label and editor, and createContent lays them out
 * and sizes the item. Each action from the editor makes the item read the editor's current
 * quantity and deliver it to all registered listeners. setQuantity pushes a value the other way,
 * into the editor. AccountStatusItemController inserts the account item in front of this one.
 */
package CVS.orderentry.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.tabs.StatusBarItem;
import CVS.orderentry3.QuantityEditor;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

class QuantityStatusItem
  extends StatusBarItem
  implements StringActionListener
{
  private QuantityEditor quantityEditor;
  private AutoSizeLabel quantityLabel;
  /**
   * QuantityListener instances, notified in insertion order.
   */
  private ObjectList listeners = new ObjectList(1);
  
  public QuantityStatusItem()
  {
    // quantityEditor is created in initialize()
    quantityEditor.addListener(this);
  }
  
  @Override
  protected void initialize()
  {
    super.initialize();
    try {
      quantityLabel = new AutoSizeLabel(Messages.getMessage("Properties", "Quantity"));
      quantityEditor = new QuantityEditor("");
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "QM - quantity status item - init");
    }
  }
  
  @Override
  public void release()
  {
    if (isReleased())
    {
      return;
    }
    try
    {
      // Listeners are dropped before the editor is detached and disposed.
      listeners.release();
      quantityEditor.removeListener(this);
      quantityEditor.dispose();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - quantity status item - release");
    }
    super.release();
  }
  
  @Override
  protected JPanel createContent()
  {
    ComponentPanel panel = new ComponentPanel();
    
    try
    {
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.add(Box.createHorizontalStrut(5));
      panel.add(quantityLabel);
      panel.add(Box.createHorizontalStrut(2));
      panel.add(Box.createHorizontalGlue());
      panel.add(quantityEditor);
      panel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
      
      // Width is the label text width plus the editor's preferred width plus 15; e.g. 60 px and 80
      // px give 155.
      setItemWidth(getFontMetrics(getFont()).stringWidth(quantityLabel.getText()) + quantityEditor.getPreferredSize().width + 15);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - quantity status item - build");
    }
    
    return panel;
  }
  
  @Override
  public void applyFont(Font font)
  {
    try {
      setFont(font);
      quantityLabel.setFont(font);
      quantityEditor.setFont(font);
      // Unlike the account item, the editor is not resized before rebuild.
      rebuild();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - quantity status item - update font");
    }
  }
  
  @Override
  public void actionPerformed(String command)
  {
    try
    {
      // The command text is ignored; any editor action republishes the current quantity.
      beginUpdate();
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "QM - quantity status item - update settings");
    }
  }
  
  public void setQuantity(int quantity)
  {
    quantityEditor.setQuantity(quantity);
  }
  
  public void addListener(QuantityListener listener)
  {
    listeners.add(listener);
  }
  
  public void removeListener(QuantityListener listener)
  {
    listeners.removeIdentity(listener);
  }
  
  private void beginUpdate()
  {
    try
    {
      int quantity = quantityEditor.getQuantity();
      // One try covers the loop, so a throwing listener stops delivery to the rest.
      for (int index = 0; index < listeners.size(); index++) {
        ((QuantityListener)listeners.get(index)).quantityChanged(quantity);
      }
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "Qty Status Item - notify listeners");
    }
  }
}
