/*
 * Turns login server replies into a result holding a success flag, a status, a user-facing
 * message, an originating code and whether acknowledgement is needed. Numeric result codes map
 * through a fixed if-chain, and most failure messages get localized support contact details
 * appended. XML "messages" replies with certain ids map to an expected-notification result.
 * Instances are built only through the static factories, which call the two private constructors.
 */
package CVS.quotes;

import CVS.AppVersion;
import CVS.ConnectionInfo;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashMap;

public class LoginResult
{
    private boolean success;
    private String code;
    private String message;
    private LoginStatus status;
    private boolean needsAcknowledgement;

    /**
     * Appends the support text, filled with the connection's address and phone, after a blank line
     * to the localized message for messageKey.
     */
    static String withSupportInfo(String messageKey)
    {
        ConnectionInfo connection = AppVersion.getInstance().getConnection();
        HashMap<String, String> map = new HashMap<>(2);
        map.put("address", connection.getAddress());
        map.put("phone", connection.getPhone());
        String supportText = Messages.getMessage("General", "id_login_result_support", map);
        return Messages.getMessage("General", messageKey) + "\n \n" + supportText;
    }

    /**
     * Branch order matters: 21 and 22 are tested before the 6 to 28 range, so 21 gives
     * VERIFICATION_CODE_MISSING, while 15 gives INVALID_CREDENTIALS with the invalid-credentials
     * text. Null, empty or unmapped codes such as 29 or 50 become UNSPECIFIED with code "-1". A
     * non-numeric code makes parseInt throw; the error is reported and null is returned, because
     * the fallback assignment is skipped.
     */
    static LoginResult fromResultCode(String resultCode)
    {
        LoginResult result = null;
        try {
            if (resultCode == null || resultCode.isEmpty()) {

            } else {
                int value = Integer.parseInt(resultCode);
                if (value == 0) {
                    // A success result carries a null status.
                    result = new LoginResult(true, null, Messages.getMessage("General", "id_login_result_success"), resultCode);
                } else if (value == 1) {
                    result = new LoginResult(false, LoginStatus.INVALID_CREDENTIALS, withSupportInfo("id_login_result_invalid_credentials"), resultCode);
                } else if (value == 2) {
                    result = new LoginResult(false, LoginStatus.INVALID_CREDENTIALS, withSupportInfo("id_invalid_verification_code"), resultCode);
                } else if (value == 3) {
                    result = new LoginResult(false, LoginStatus.EMAIL_VALIDATION_PENDING, withSupportInfo("id_login_result_email_validation_pending"), resultCode);
                } else if (value == 4) {
                    result = new LoginResult(false, LoginStatus.CODE_VALIDATION_PENDING, withSupportInfo("id_login_result_2FA_validation_pending"), resultCode);
                } else if (value == 5) {
                    result = new LoginResult(false, LoginStatus.TOO_MANY_ATTEMPTS, withSupportInfo("id_login_result_too_many_attempts"), resultCode);
                } else if (value ==21) {
                    result = new LoginResult(false, LoginStatus.VERIFICATION_CODE_MISSING, withSupportInfo("id_login_result_verification_code_missing"), resultCode);
                } else if (value == 22) {
                    result = new LoginResult(false, LoginStatus.INVALID_CREDENTIALS, withSupportInfo("id_invalid_verification_code"), resultCode);
                }else if (value >=6 &&value<=28) {
                result = new LoginResult(false, LoginStatus.INVALID_CREDENTIALS, withSupportInfo("id_login_result_invalid_credentials"), resultCode);
                }else if (value == 100) {
                    result = new LoginResult(false, LoginStatus.CONNECTION_REFUSED, withSupportInfo("id_login_result_connection_refused"), resultCode);
                } else if (value == 415) {
                    // need acknowledgement, but no additional message
                    result = new LoginResult(false, LoginStatus.ACKNOWLEDGEMENT, false, "", resultCode);
                }
            }
            if (result == null) {
                result = new LoginResult(false, LoginStatus.UNSPECIFIED, withSupportInfo("id_login_result_failure"), "-1");
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, LoginResult.class, "Login - create the login result");
        }
        return result;
    }

    /**
     * Returns a result only for a "messages" root whose "message" child has an id and non-empty
     * text, and only for the listed ids. The text itself is not stored: the message is null and
     * the code records the id. Anything else yields null.
     */
    static LoginResult fromXmlMessage(XmlNode node)
    {
        if (node == null) {
            return null;
        }
        if (!node.getCode().equalsIgnoreCase("messages")) {
            return null;
        }
        XmlNode messageNode = node.getChild("message");
        if (messageNode == null) {
            return null;
        }
        String id = messageNode.getAttribute("id");
        String text = messageNode.getAttribute("text");
        if (id == null || text == null || text.length() <= 0) {
            return null;
        }
        if (   id.equals("205") || id.equals("206") || id.equals("207")
            || id.equals("402") || id.equals("403") || id.equals("404")
            || id.equals("405") || id.equals("406") || id.equals("407")
            || id.equals("408") || id.equals("409")
            || id.equals("413") || id.equals("414")) {
            return new LoginResult(false, LoginStatus.EXPECTED_USER_NOTIFICATION, false, null, "error message id=" + id);
        }
        return null;
    }

    /**
     * Same as code "0": success with the localized success message.
     */
    static LoginResult success()
    {
        return fromResultCode("0");
    }

    /**
     * A null code takes the fallback branch and yields UNSPECIFIED with code "-1".
     */
    static LoginResult unspecified()
    {
        return fromResultCode(null);
    }

    /**
     * Defaults needsAcknowledgement to true; only code 415 and XML notifications use the other
     * constructor with false.
     */
    private LoginResult(boolean success, LoginStatus status, String message, String code)
    {
        this(success, status, true, message, code);
    }

    private LoginResult(boolean success, LoginStatus status, boolean needsAcknowledgement, String message, String code)
    {
        this.success = success;
        this.message = message;
        this.code = code;
        this.needsAcknowledgement = needsAcknowledgement;
        this.status = status;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getMessage()
    {
        return message;
    }

    public LoginStatus getStatus()
    {
        return status;
    }

    public boolean needsAcknowledgement()
    {
        return needsAcknowledgement;
    }
}
