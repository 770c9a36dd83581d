/*
 * Carries a public hotkey component; the constructor null-checks its column argument and keeps no
 * reference to it.
 */
package CVS.chart.orderentry;

import CVS.q.c.hotkeys.HotkeyHolder;

import java.util.Objects;

class OrderHolder {

    public HotkeyHolder component;

    OrderHolder(SensibleOrdersColumn source) {
        Objects.requireNonNull(source);
    }
}
