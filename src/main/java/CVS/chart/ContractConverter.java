package CVS.chart;

/**
 * The view of a group of chart overlays: told to repaint, and told when the selected overlay's
 * chart or the overlay parameters change.
 */
public interface ContractConverter
{
    public void refresh();

    public void onContractChanged(AbstractChart chart);

    public void onParamsChanged(TriggerMode params);
}
