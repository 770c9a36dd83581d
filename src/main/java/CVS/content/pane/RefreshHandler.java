/*
 * Header-card action handler: activating the card opens the pane's title chooser through
 * editTitle.
 */
package CVS.content.pane;

import app.ui.exchange.CardActionHandler;

import java.util.Objects;

class RefreshHandler implements CardActionHandler {

  final ContentPane pane;

  RefreshHandler(final ContentPane pane) {
    Objects.requireNonNull(pane);
    this.pane = pane;
  }

  @Override
  public void onActivate() {
    pane.editTitle();
  }
}
