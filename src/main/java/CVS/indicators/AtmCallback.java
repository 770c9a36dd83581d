package CVS.indicators;

import CVS.util.UpdateConsumer;

import java.util.Objects;

/**
 * Computes and caches the band value of one AtmSample, on a consumer thread of an Owner.
 */
class AtmCallback implements UpdateConsumer {
    final AtmVolatilityStudy owner;

    AtmCallback(AtmVolatilityStudy owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void accept(Object value) {
        AtmSample sample = (AtmSample) value;
        owner.computeBandValue(sample.key, sample.source);
    }
}
