/*
 * Queue of operations whose setAt casts its item to Operation, so storing any other type throws
 * ClassCastException. A null repository is rejected.
 */
package CVS.marketmaker.orders;

import CVS.collections.Queue2;

class OperationQueue extends Queue2 {
  
  public OperationQueue(OperationRepository repository) {
    if (repository == null)
      throw new NullPointerException();
  }
  
  public void insertAt(Operation operation, int index) {
    super.setAt(operation, index);
  }
  
  @Override
  public void setAt(Object operation, int index) {
    insertAt((Operation) operation, index);
  }
  
}
