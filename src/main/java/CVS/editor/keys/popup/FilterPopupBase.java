/*
 * Skeleton of a completion popup: ListPanel fills and shows the entries, subclasses supply
 * createItems, insertSelection, typeCharacter and deleteCharacter, and deleteFilter removes a
 * saved or macro filter after confirmation. createItems decides hasItems, and show does nothing
 * while it is false. close disposes the list panel and then hides the popup, after which listPanel
 * is null.
 */
package CVS.editor.keys.popup;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.collections.ObjectList;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterException;
import CVS.G.filter.manager.FilterHistory;
import CVS.i18n.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;

public abstract class FilterPopupBase extends JPopupMenu
{
  protected FilterManager context;
  protected boolean disposed = false;
  protected ListPanel listPanel;
  /**
   * Set by ListPanel from the createItems result; false for a null or empty vector.
   */
  protected boolean hasItems;
  
  /**
   * Leaves context and listPanel unset; subclasses that use it build their own panel and must not
   * rely on context.
   */
  protected FilterPopupBase()
  {
  }
  
  public FilterPopupBase(FilterManager context)
  {
    this.context = context;
    
    listPanel = new ListPanel(this);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(listPanel);
    setBorder(null);
    // Losing focus closes and disposes the popup.
    addFocusListener(new PopupFocusListener(this));
    pack();
  }
  
  public void applyFont(Font font)
  {
    if (listPanel != null)
    {
      listPanel.applyFont(font);
      listPanel.getRenderer().setFont(font);
    }
  }  
  
  /**
   * Repeated calls are no-ops because of the disposed flag.
   */
  public void dispose()
  {
    if(disposed)
     return;
    if (listPanel != null)
    {
      listPanel.dispose();
      listPanel = null;
    }
    disposed = true;
  }
  
  @Override
  public Dimension getSize()
  {
    return getPreferredSize();
  }
 
  public void close()
  { 
    dispose();
    setVisible(false);
  }

  public abstract Vector createItems();
  
  public abstract void insertSelection(String selection);
  
  /**
   * Asks the user to confirm deleting a filter entry. If the user confirms, it removes the
   * filter's macro definition when it is a macro, and removes the entry from the history list when
   * it was saved there.
   */
  public void deleteFilter(String filter)
  {
    FilterHistory filterCache = context.getCache();
    ObjectList filterList = null;
    if (filterCache != null)
      filterList = filterCache.getHistory();
    String oldFilter = "";
    boolean saved = false;
    boolean macro = false;
    
    // Saved means the exact string is present in the filter history.
    if (filterList != null)
      if (filterList.indexOf(filter) != -1)
          saved = true;
    // A string that is not a valid expression, or whose check throws FilterException, is treated
    // as a macro name.
    try
    {
      macro = !context.isValidExpression(filter);
    }
    catch(FilterException ex)
    {
      macro = true;
    }
    
    // The message templates receive "newLine" plus either the filter text or the macro name and
    // its stored expression.
    HashMap parameters = new HashMap(3);
    parameters.put("newLine", "\n");
		String message = "";
    if (macro)
    {
      String macroFilter = context.getAttributeMetadata().getValue(filter);
      parameters.put("macro_name", filter);
      parameters.put("macro_filter", macroFilter);
      message = Messages.getMessage("General", "id_delete_macro_filter_confirm", parameters);
    }
    else
    {
      parameters.put("filter", filter);
      message = Messages.getMessage("General", "id_delete_filter_confirm", parameters);
    }
    ConfirmationDialog dialog = new ConfirmationDialog(message, true, Messages.getMessage("General", "Yes"), Messages.getMessage("General", "No"));
    dialog.showPopupTitled(this, Messages.getMessage("General", "Filter"), true);
   
    // Nothing is changed unless the dialog reports confirmation.
    if (dialog.wasConfirmed())
    {
      if (macro)
        context.getAttributeMetadata().remove(filter);
        
      if (saved)
        filterList.removeIdentity(filter);
    }
  }  
  
  public abstract String typeCharacter(char ch);
  public abstract String deleteCharacter();
  
  @Override
  public void show(Component invoker, int x, int y)
  {
    if (hasItems)
      super.show(invoker, x, y);
  } 
}
