/*
 * Chooses the login editor for a feed source. A null or unlisted source yields null. QST_FIX and
 * QOR share one editor, which is given the source, and the paper trading editor ignores the
 * registered flag.
 */
package CVS.login.connection;

import CVS.order.FeedSource;
import CVS.r.order.AccountSettings;

public class EditorFactory {

	public static LoginInfoPanel create(FeedSource sessionType, AccountSettings loginInfo, boolean registered){

		if(sessionType == null)
			return null;

		switch(sessionType) {

		case RTH:
			return new GalrivelLoginEditor(loginInfo,registered);

		case PTS:
			return new PaperTradingLoginEditor(loginInfo);
		
		case QST_FIX:
		case QOR:
			return new FixLoginEditor(loginInfo, sessionType);

        case CQG:
            return new CqgLoginEditor(loginInfo,registered);

		case OAK:
			return new OAKLoginINFOEditor(loginInfo,registered);
		case TT:
			return new LoginInfoEditor2(loginInfo,registered);
		}

		return null;
		
	}
	
}
