/*
 * Forwards value changes to a TwapContingencyEditor: an object value change of any name makes the
 * owner refresh its quote subscription. String and boolean changes are ignored.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Forwards object value changes to the owning editor.
 */
class ChangeForwarder implements ValueListener {

    final TwapContingencyEditor owner;

    ChangeForwarder(final TwapContingencyEditor owner) {
        // Fails at construction rather than later inside putObject when no owner is given.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void putObject(final String name, final Object o) {
        owner.updateQuoteSubscription();
    }

    @Override
    public void putString(final String name, final String value) {
    }

    @Override
    public void putBoolean(final String name, final boolean value) {
    }
}
