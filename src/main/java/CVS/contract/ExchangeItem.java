/*
 * Fixed-text popup entry that is never selectable or selected and has no style; the owner search
 * passed in is not stored.
 */
package CVS.contract;

public class ExchangeItem implements PopupItem {

 private String					text;

 public ExchangeItem(ExchangeSearch _this, String _text)
 { text = _text;
 }

 public String toString()
 {  return (text);
 }

 public boolean isSelectable()
 {  return(false);
 }

 public boolean isSelected()
 {  return(false);
 }

 public PopupItemStyle getStyle()
 {  return (null);
 }
}
