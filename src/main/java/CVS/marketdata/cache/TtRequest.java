/*
 * Builds outgoing FIX messages for the order server, always as FIX 4.2. It passes the message
 * type, user, firm and a shared sequence counter to the base class.
 */
package CVS.marketdata.cache;

import CVS.r.order.AccountSettings;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixVersion;
import CVS.fix.codes.MsgType;
import CVS.fix.codes.SequenceCounter;

/**
 * A request from the MainClient to the OrderServer.
 */
public class TtRequest extends FixMessageBase {
   private static FixVersion fixVersion = FixVersion.FIX_4_2;

   public TtRequest(MsgType msgType, AccountSettings loginInfo, SequenceCounter seqNum) {
      // Takes the user and firm from the account settings' username and firm keys.
      this(msgType, loginInfo.getString(AccountSettings.usernameKey), loginInfo.getString(AccountSettings.firmKey), seqNum);
   }
   public TtRequest(MsgType msgType, String user, String firm, SequenceCounter seqNum) {
      super(fixVersion, msgType, user, firm, seqNum);
   }

}
