package CVS.q.v.table;

/**
 * Callback that TableModel2.setData invokes on each registered listener.
 */
public interface TableListener {

    void onChanged();

}
