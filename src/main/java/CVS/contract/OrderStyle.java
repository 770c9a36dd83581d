/*
 * Order styles parsed from "key:value" text. fromString returns the cached instance with matching
 * full text, or creates and caches a new one, holding the class lock during the scan.
 */
package CVS.contract;

import CVS.collections.ObjectList;

import java.io.Serializable;

public class OrderStyle implements Serializable {

 static public final OrderStyle OUTRIGHT = new OrderStyle("U:Outright");
 static public final OrderStyle IMPLIED  = new OrderStyle("I:Implied");
 
 
 /**
  * Null input yields null. Otherwise the cache is scanned linearly, so repeated texts share one
  * instance.
  */
 static public OrderStyle fromString(String _string)
 {  OrderStyle style = null;

    if (_string != null)
    { synchronized (OrderStyle.class)
      { for (int i = 0; i < cache.size(); i++)
        {  style = (OrderStyle)cache.get(i);
           if (style.toString().equals(_string))
              break;
           else style = null;
        }
        if (style == null)
        { style = new OrderStyle(_string);
          cache.add(style);
        }  
      }
    }
    return(style);
 }


 static private ObjectList  cache = new ObjectList();
 private String             key;
 private String             value;
 private String             fullText;
 
 /**
  * Splits at the first colon, so U:Outright gives key U and value Outright; text without a colon
  * uses the whole text for both.
  */
 private OrderStyle(String _fullText)
 { int sep = _fullText.indexOf(':');

    if (sep < 0)
    { key = _fullText;
      value  = _fullText;
    } else {
      key  = _fullText.substring(0, sep);
      value = _fullText.substring(sep + 1);
    }
    fullText = _fullText;
 }

 public String getKey()
 {  return(key);
 }


 public String getValue()
 {  return(value);
 }


 public String toString()
 {  return(fullText);
 }
}
