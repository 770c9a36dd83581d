package CVS.q.v.table;

/**
 * ParameterField calls this after setValue stores a value that differs from the old one.
 */
public interface ValueListener {
    void onValueChanged(double value);
}
