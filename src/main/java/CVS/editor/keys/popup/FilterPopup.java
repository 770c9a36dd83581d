/*
 * Base for editor-attached popups: the editor and filter source are held for subclasses. When the
 * popup hides, focus goes back to the editor.
 */
package CVS.editor.keys.popup;

import CVS.editor.keys.ConditionOwner;
import CVS.G.filter.manager.FilterManager2;

import javax.swing.BoxLayout;

public abstract class FilterPopup extends FilterPopupBase
{
  protected ConditionOwner editor;
  protected String title;
	protected FilterManager2 source;
	
  public FilterPopup(ConditionOwner editor, FilterManager2 source, String title)
  {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.editor = editor;
    this.title = title;
		this.source = source;
    
    // ListPanel's constructor calls createItems, so subclass createItems runs before the subclass
    // constructor assigns its own fields.
    listPanel = new ListPanel(this);
    add(listPanel);
    pack(); 
  }
        
  @Override
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    // Marks the editor to ignore this focus change before handing focus back.
    if(editor != null && !visible)
    {
      editor.ignoreFocus = true;
      editor.grabFocus();
    }
  }
	
}
