/*
 * Keeps a TestNewsWindow's time stamp field enabled exactly while its Custom Time box is checked,
 * so message builds use the typed time.
 */
package CVS.quotes;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class TimeToggleListener implements CheckListener {
  final TestNewsWindow window;
  TimeToggleListener (TestNewsWindow window) {
    Objects.requireNonNull (window);
    this.window = window;
  }

  @Override
  public void checkPerformed(String identifier, boolean checked) {
    window.timeStampField.setEnabled (checked);
  }
}
