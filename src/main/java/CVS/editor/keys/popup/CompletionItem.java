/*
 * One popup entry; header and removable change how it is drawn and clicked.
 */
package CVS.editor.keys.popup;

public class CompletionItem
{
  public Object value;
  public boolean header;
	public boolean removable;
	
	@Override
	public String toString()
	{
	  return String.valueOf(value);
	}
}
