package CVS.fix.codes;

import CVS.collections.ObjectList;

import java.util.Date;

/**
 * An outgoing FIX message. The header (type, sender, target, sequence number, sending time) is
 * written from the constructor arguments when the message is encoded; the body fields keep the
 * order in which they are set, and a tag set twice is written twice, as repeating groups need.
 */
public class FixMessageBase {

    private static final char SOH = '\001';

    private final FixVersion version;
    private final MsgType msgType;
    private final String senderCompId;
    private final String targetCompId;
    private final SequenceCounter sequence;

    /**
     * Taken from the counter on the first encode, so a message encoded again keeps its number.
     */
    private int sequenceNumber = -1;

    private final ObjectList fields = new ObjectList(20);

    /**
     * A message without session header; the caller sets the header fields it needs itself.
     */
    public FixMessageBase(FixVersion version) {
        this(version, null, null, null, null);
    }

    public FixMessageBase(FixVersion version, MsgType msgType, String senderCompId, String targetCompId,
            SequenceCounter sequence) {
        this.version = version;
        this.msgType = msgType;
        this.senderCompId = senderCompId;
        this.targetCompId = targetCompId;
        this.sequence = sequence;
    }

    /**
     * Appends the field. Dates are written as UTC timestamps and booleans as Y or N.
     */
    public void setField(FixTag tag, Object value) {
        fields.add(new NameValuePair(tag, value));
    }

    /**
     * The type given to the constructor, else the one set as a MsgType field, else null.
     */
    public MsgType getMsgType() {
        if (msgType != null) {
            return msgType;
        }
        for (int i = 0; i < fields.size(); i++) {
            NameValuePair field = (NameValuePair) fields.get(i);
            if (field.getTag() == FixTag.TAG_MSG_TYPE) {
                return MsgType.fromCode(field.getValueString());
            }
        }
        return null;
    }

    /**
     * The wire form: BeginString, BodyLength, the header, the body fields and the CheckSum, each
     * field ended by SOH.
     */
    public synchronized String encode() {
        StringBuilder body = new StringBuilder(256);
        if (msgType != null) {
            appendField(body, FixTag.TAG_MSG_TYPE, msgType.toString());
            if (senderCompId != null) {
                appendField(body, FixTag.TAG_SENDER_COMPID, senderCompId);
            }
            if (targetCompId != null) {
                appendField(body, FixTag.TAG_TARGET_COMPID, targetCompId);
            }
            if (sequence != null) {
                if (sequenceNumber < 0) {
                    sequenceNumber = sequence.getSequence();
                    sequence.nextSequence();
                }
                appendField(body, FixTag.TAG_MSG_SEQ_NUM, String.valueOf(sequenceNumber));
            }
            appendField(body, FixTag.TAG_SEND_TIME, FixDateParser.formatter.format(new Date()));
        }
        for (int i = 0; i < fields.size(); i++) {
            body.append(fields.get(i)).append(SOH);
        }

        StringBuilder message = new StringBuilder(body.length() + 40);
        appendField(message, FixTag.TAG_BEGIN_STRING, version.toString());
        appendField(message, FixTag.TAG_BODYLEN, String.valueOf(body.length()));
        message.append(body);

        int sum = 0;
        for (int i = 0; i < message.length(); i++) {
            sum += message.charAt(i);
        }
        String checksum = String.valueOf(sum % 256);
        while (checksum.length() < 3) {
            checksum = "0" + checksum;
        }
        appendField(message, FixTag.TAG_CHECKSUM, checksum);
        return message.toString();
    }

    private static void appendField(StringBuilder sb, FixTag tag, String value) {
        sb.append(tag).append('=').append(value).append(SOH);
    }

    /**
     * The type and the body fields as "tag=value|" pairs, for logs.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (msgType != null) {
            sb.append(FixTag.TAG_MSG_TYPE).append('=').append(msgType).append('|');
        }
        for (int i = 0; i < fields.size(); i++) {
            sb.append(fields.get(i)).append('|');
        }
        return sb.toString();
    }
}
