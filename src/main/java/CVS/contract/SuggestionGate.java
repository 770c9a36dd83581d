package CVS.contract;

/**
 * Condition gate controlling whether the popup offers suggestions.
 */
public interface SuggestionGate {
  
  /**
   * Check if the gate is open.
   * 
   * @return true if the gate is open, and false otherwise
   */
  boolean isOpen();

}
