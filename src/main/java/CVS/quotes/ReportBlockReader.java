/*
 * Indexed access to ReportCounter blocks by position, plus a release call.
 */
package CVS.quotes;

public interface ReportBlockReader
//===================================
{

  int getBlockCount();

  ReportCounter getReportBlock(int index);

  void release();
}
