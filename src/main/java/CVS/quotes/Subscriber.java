/*
 * Callbacks receiving the AbstractDataset that is attached, or the one being detached.
 */
package CVS.quotes;

public interface Subscriber
//============================
{
  void onAttach(AbstractDataset newdataset);

  void onDetach(AbstractDataset olddataset);

}
