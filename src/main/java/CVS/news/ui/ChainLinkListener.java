package CVS.news.ui;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A click on a linked story of the chain passes the story's label on to the pane's listeners.
 */
class ChainLinkListener implements StringActionListener {
  final ChainedNewsPane pane;

  ChainLinkListener(ChainedNewsPane pane) {
    this.pane = Objects.requireNonNull(pane);
  }

  @Override
  public void actionPerformed(String command) {
    pane.fireAction(command);
  }
}
