/*
 * Passes each check box toggle, with its reference and new state, to a StylePanel's
 * onOptionChanged; the constructor rejects a null panel.
 */
package CVS.chart.candle;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class CheckListenerForwarder implements CheckListener {
  
  final StylePanel delegate;

  CheckListenerForwarder(StylePanel delegate) {
    Objects.requireNonNull(delegate);
    this.delegate = delegate;
  }

  @Override
  public void checkPerformed(String ref, boolean checked) {
    delegate.onOptionChanged(ref, checked);
  }

}
