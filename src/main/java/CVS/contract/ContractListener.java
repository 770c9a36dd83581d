/*
 * Receives a submitted contract list and text passed through setTextSilently.
 */
package CVS.contract;

import CVS.collections.ObjectListView;

public interface ContractListener
{
	void submitContracts(ObjectListView contracts);

	void setTextSilently(String string);
}
