/*
 * Exposes a ProgressCallback through a single getter.
 */
package CVS.account.risk.monitor;

import CVS.workspace.ProgressCallback;

interface ArmDataSource
{
    ProgressCallback getSource();
}
