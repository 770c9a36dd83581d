/*
 * Adds session lifecycle, timer scheduling, a completion condition, XML-request subscription and
 * flushing to MdpService.
 */
package CVS.quotes;

import CVS.xml.XmlNode;

interface MdpSession extends MdpService
{
  void connect();

  void release();

  void disconnect();

  void reset();

  void scheduleTimer(TimedFlag timer);

  void setCondition(Completable condition);

  boolean isSubscribed(XmlNode request);

  void subscribe(XmlNode request);

  void flush();
}
