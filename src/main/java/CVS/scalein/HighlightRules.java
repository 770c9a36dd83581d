package CVS.scalein;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the add button's presses to its panel.
 */
class HighlightRules implements StringActionListener {
  final AddButtonPanel owner;

  HighlightRules(AddButtonPanel owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void actionPerformed(String action) {
    this.owner.onAction(action);
  }
}
