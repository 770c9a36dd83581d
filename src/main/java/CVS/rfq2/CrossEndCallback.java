/*
 * A result listener that ends its CrossEntry's cross for any result of the sent action, whatever
 * that result says.
 */
package CVS.rfq2;

import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Objects;

class CrossEndCallback implements ResultListener {
  final CrossEntry owner;

  CrossEndCallback(CrossEntry owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void onResult(ActionResult actionResult) {
    owner.endCross();
  }
}
