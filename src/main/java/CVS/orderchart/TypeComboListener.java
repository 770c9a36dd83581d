package CVS.orderchart;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Hands the type selected in a contingency panel's type combo to the panel, which rebuilds its
 * rows for that type; string and boolean changes are ignored.
 */
class TypeComboListener implements ValueListener
{
    final Consumer<Object> onSelected;

    TypeComboListener(Consumer<Object> onSelected)
    {
        this.onSelected = Objects.requireNonNull(onSelected);
    }

    @Override
    public void putObject(String name, Object value)
    {
        onSelected.accept(value);
    }

    @Override
    public void putString(String name, String value) {}

    @Override
    public void putBoolean(String name, boolean value) {}
}
