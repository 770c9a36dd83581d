/*
 * Package-private pair of queries: whether a connection exists and whether it is ready.
 */
package CVS.quotes;

interface ConnectionStatus2
{
  boolean isConnected();

  boolean isReady();
}
