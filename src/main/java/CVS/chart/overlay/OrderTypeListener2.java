/*
 * Re-checks the stop order type on each object value from the combo box; the owning editor then
 * enables its stop limit gap label, field and unit label only for STWL, and ignores string and
 * boolean updates.
 */
package CVS.chart.overlay;

import java.util.Objects;

import CVS.ComponentsV2.listener.ValueListener;

class OrderTypeListener2 implements ValueListener {
  
  final TrailingStopContingency owner;
  
  OrderTypeListener2(TrailingStopContingency editor) {
    owner = Objects.requireNonNull(editor);
  }
  
  @Override
  public void putObject(String key, Object value) {
    
    owner.setStopLimitEnabled(owner.isStopLimit());
  }

  @Override
  public void putString(String key, String value) {
    
  }

  @Override
  public void putBoolean(String key, boolean value) {
    
  }

}
