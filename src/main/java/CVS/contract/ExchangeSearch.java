/*
 * Popup search that accepts only texts starting with a dot and then offers a single fixed entry.
 * Enter key events are returned before the base popup can handle them.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.util.ObjectComparator;

import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

class ExchangeSearch extends ItemsPopup {

 
	public ExchangeSearch(String _clientprop, ProductCategory _category, 
													 JTextComponent _editor, PopupSelectionMode _mode,	Alignment2 _border)
	{

		super(_clientprop, _category, _editor, _mode, _border);	
	}

	public void release()
	{	if (isReleased2()) return;
		super.release();
	}


   public boolean isAccepted(String _text)
	 {	boolean allowed = false;

  
		// A null, empty or dot-less text is rejected; ".X" is accepted.
		if ((_text != null) && (_text.length() > 0))
		 if (_text.startsWith("."))
			allowed = true;

		return(allowed);
	 }

	public boolean canSelect(String _text)
	 {	boolean allowed = false;

  
		if ((_text != null) && (_text.length() > 0))
		 if (_text.startsWith("."))
			allowed = true;

		return(allowed);
	 }

	protected ObjectList findItems(String _text)
	{	ObjectList items = null;

		if ((_text != null) && !_text.equals("") )
		{	items = new ObjectList(1);
        		// The same placeholder ExchangeItem is returned for every non-empty text, and it
        		// cannot be selected.
        		items.add(new ExchangeItem(this, ".<exchange_item>.<exchange>"));
	 		
		}

		return(items);
	}

	protected ObjectComparator createComparator()
	{	ObjectComparator comparator = null;
				
		return(comparator);
	}

    
	/**
	 * Enter is stopped in all three key handlers, so the base popup never sees it.
	 */
	public void handleKeyPressed(KeyEvent _evt)
	{	if (_evt.getKeyCode() == KeyEvent.VK_ENTER)
   				return;
		super.handleKeyPressed(_evt);
	}

	public void onKeyReleased(KeyEvent _evt)
	{	if (_evt.getKeyCode() == KeyEvent.VK_ENTER)
   				return;
		super.onKeyReleased(_evt);
	}

	public void onKeyTyped(KeyEvent _evt)
	{	if (_evt.getKeyCode() == KeyEvent.VK_ENTER)
   				return;
		super.onKeyTyped(_evt);
	}

}
