package CVS.orderentry.dump;

/**
 * A piece of a dump report that writes its text into a shared buffer; CacheDump.dumpReport logs
 * the result as one entry.
 */
public interface ReportSection
{
   /** buffer is not null */
   void appendTo(StringBuffer buffer);
}
