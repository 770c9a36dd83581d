/*
 * Adapts an MboxIndicator into a GraphicsState whose colorFor forwards to the owner, so views get
 * per-bar colors from the indicator.
 */
package CVS.q.c.m.mbox;

import CVS.chart.GraphicsState;

import java.awt.Color;
import java.util.Objects;

class MboxColorSource extends GraphicsState {
    final MboxIndicator owner;

    MboxColorSource(MboxIndicator owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public Color colorFor(Object t) {
        return owner.colorFor(t);
    }
}
