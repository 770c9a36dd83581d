package CVS.contractview;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Sends the entry chosen in the quote list's combo to the panel's listeners; popup and edit events
 * are ignored.
 */
class SelectionHandler implements ValueListener {
  final QuoteListPanel panel;

  SelectionHandler(QuoteListPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public void putObject(String name, Object value) {
    if (value instanceof ContractLabel) {
      panel.notifyUpdate(((ContractLabel) value).getSource());
    }
  }

  @Override
  public void putString(String name, String value) {
  }

  @Override
  public void putBoolean(String name, boolean value) {
  }
}
