package CVS.messages;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/** 
 * This class contains for a given message pattern contains the
 * key to the message translation (in the message translation file), 
 * and the replacement strings.
 *
 */
class PatternSet {
  
  /** the key pointing lines in the message translation file for
      the current pattern */
  private String key;
  
  /** for a pattern match, the key are the {i} starting a line
  and the values are the elements of the English message matching 
  those places */
  private Hashtable replacements;
      
  
  /**
   * Constructor for PatternSet.
   * 
   * @param key the translation key
   * @param replacements replacement key-value pairs for the English
   * version of message
   */
  PatternSet(String key, Hashtable replacements) {
   
    this.key = key;
    
    /* must create a deep copy */
    this.replacements = new Hashtable();
    
    // Copies entry by entry because PatternFile clears and refills its own table on the next
    // match. Non-String keys or values throw ClassCastException.
    Iterator entries = replacements.entrySet().iterator();
    
    while (entries.hasNext()) {
      Map.Entry pair = (Map.Entry)entries.next();
      this.replacements.put((String)pair.getKey(), (String)pair.getValue());
    }
    
  }
  
  
  /**
   * Returns the translation key (as a reference)
   * 
   * @return the translation key
   */
  public String getKey() {
    return key;
  }
  
  
  /**
   * Returns a reference to the key-value replacement pairs
   * 
   * @return the replacement hashtable 
   */
  public Hashtable getReplacements() {
    // Returns the internal table, not a copy; applyReplacements only reads it.
    return replacements;
  }
  
}
