package CVS.chart.overlay;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Ticking or unticking one of the bracket's checkboxes enables and shows, or disables and hides,
 * the leg it stands for: profit (first leg), stop loss (second) or timed (third).
 */
class Indicator2 implements CheckListener {

  final TimedBracketExit owner;

  Indicator2(TimedBracketExit owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void checkPerformed(String name, boolean checked) {
    LinkedOverlay leg = null;
    if ("profitable checkbox".equals(name)) {
      leg = owner.getFirstLeg();
    } else if ("stop loss checkbox".equals(name)) {
      leg = owner.getSecondLeg();
    } else if ("timed checkbox".equals(name)) {
      leg = owner.getThirdLeg();
    }
    if (leg == null) {
      return;
    }
    leg.setEnabled(checked);
    ((BaseOverlay) leg).setVisible(checked);
  }

}
