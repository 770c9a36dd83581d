package CVS.order.session;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Passes selections of the session editor's session and counterparty combos back to the editor.
 */
class SessionComboListener implements ValueListener {
  final OrderSessionEditor editor;

  SessionComboListener(OrderSessionEditor editor) {
    this.editor = Objects.requireNonNull(editor);
  }

  @Override
  public void putObject(String name, Object value) {
    editor.onSessionEvent(name, value);
  }

  @Override
  public void putString(String name, String value) {
    editor.onSessionEvent(name, value);
  }

  @Override
  public void putBoolean(String name, boolean value) {}
}
