package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Refreshes a panel whenever its combo box selects another value (side or order type); string and
 * boolean changes are ignored.
 */
class ComboRefreshListener implements ValueListener {
    final Runnable refresh;

    ComboRefreshListener(Runnable refresh) {
        this.refresh = Objects.requireNonNull(refresh);
    }

    @Override
    public void putObject(String name, Object value) {
        refresh.run();
    }

    @Override
    public void putBoolean(String name, boolean value) {}

    @Override
    public void putString(String name, String value) {}
}
