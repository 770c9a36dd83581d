/*
 * Callback PadModel invokes, without arguments, when settings reload or scaled font size changes.
 */
package CVS.chart.toolbar.pad;

public interface PadListener {
    void onChange();
}
