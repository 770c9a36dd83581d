package CVS.fix.codes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.text.OeLogger;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.util.DateFormatter;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class FixResponse{

    /**
        store the pairs tag-value; expect max 35 tags!
     */
    protected ObjectList fields = new ObjectList(35);

    /**
        Utility method, that can be used to obtain a tag's String value from the current response
     */
    public String getString(FixTag tag) {
        Throwable excTmp = null; //locate the exception (generic); always try to get from the response
        for (int iIter = 0; iIter < fields.size(); iIter++) {
            try {
                if (((NameValuePair) fields.get(iIter)).getTag().equals(tag)) {
                    return ((NameValuePair) fields.get(iIter)).getValueString();
                }
            }catch(Throwable t){
                if (excTmp == null){
                    excTmp = t;
                }
            }
        }

        if (excTmp != null){
            ErrorReporter.report(excTmp, getClass(), "FIXResponse.getString() for tag " + tag);
        }
        return null;
    }

    /**
     * Utility method, that can be used to obtain a tag's int value from the current response
     */
    public int getInt(FixTag tag){
        String strTmp = "";
        try{
            strTmp = getString(tag);
            if (strTmp == null){
                return -1;
            }
            if ( strTmp.contains(".") ){
                strTmp = strTmp.substring(0, strTmp.indexOf("."));
            }
            return Integer.parseInt(strTmp);
        } catch(Throwable t){
            ErrorReporter.report(t, getClass(), "FIXResponse.getInt() for tag " + tag);
            return -1;
        }
    }

    /**
        Utility method, that can be used to obtain a tag's double value from the current response
     */
    public double getDouble(FixTag tag){
        try{
            String strTmp = getString(tag);
            if (strTmp == null){
                return Double.NaN;
            }
            return Double.parseDouble(strTmp);
        } catch(Throwable t){
            ErrorReporter.report(t, getClass(), "FIXResponse.getDouble() for tag " + tag);
            return Double.NaN;
        }
    }

    /**
        Utility method, that can be used to obtain a tag's boolean value from the current response; Y is considered TRUE! One could customize it to the own needs
     */
    public boolean getBoolean(FixTag tag){
        String v=getString(tag);
        if(v==null){
            StringBuffer buf = new StringBuffer();
            try{
                buf.append(getString(FixTag.TAG_TARGET_COMPID));
                buf.append(" ");
                buf.append(getString(FixTag.TAG_MSG_SEQ_NUM));
                String key = "ERROR: BooleanTag " + tag + " not found in response "+buf.toString();
                OeLogger.logger.log(key);
                ErrorReporter.report(new Exception("FIXResponse.getBoolean() for tag " + tag), getClass(), key);
            }catch(Throwable t){
                t.printStackTrace();
                return false;
            }
            return false;
        }
        return v.equals("Y");
    }

    /**
        Utility method, that can be used to obtain a tag's String[] value from the current response; a separator for subvalues is received (space is used by default)
     */
    public String[] getSequence(FixTag tag){
        return getSequence(tag, " ");
    }

    /**
        Utility method, that can be used to obtain a tag's sequence from the current response; a separator for subvalues is received
     */
    public String[] getSequence(FixTag tag, String szSeparator) {
        String strResult = null;
        try{
            for (int iIter = 0; iIter < fields.size(); iIter++) {
                if (((NameValuePair) fields.get(iIter)).getTag().equals(tag)) {
                    strResult = ((NameValuePair) fields.get(iIter)).getValueString();
                }
            }
            if (strResult == null){
                return null;
            }
            return strResult.split(szSeparator);
        } catch(Throwable t){
            ErrorReporter.report(t, getClass(), "FIXResponse.getSequence() for tag " + tag + ", delimiter " + szSeparator);
            return null;
        }
    }

    /**
        Utility method, that can be used to obtain a all occurences of the tag's String values from the response
     */
    public ObjectListView getAll(FixTag tag) {
        ObjectList objTmp = new ObjectList();

        for (int iIter = 0; iIter < fields.size(); iIter++) {
            NameValuePair field = (NameValuePair)fields.get(iIter);
            if (field != null && field.getTag() == tag) {
                objTmp.add(((NameValuePair)fields.get(iIter)).getValueString());
            }
        }
        return objTmp.getView();
    }

    /**
     * Formatter used to read the fix timestamp value to a string
     */
    protected static final DateFormatter timestampFormat = new DateFormatter(new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS"));


    /**
     * Is this tag available in the fix message?
     *
     * @param tag a fix tag
     * @return is this tag defined in this fix message?
     */
    public boolean hasTag(FixTag tag) {
        for (int iIter = 0; iIter < fields.size(); iIter++) {
            if (((NameValuePair)fields.get(iIter)).getTag().equals(tag)) {
                return true;
            }
        }

        return false;
    }

    public MsgType getMsgType(){
        return MsgType.fromCode(getString(FixTag.TAG_MSG_TYPE));
    }

    /**
     * Retrieves a field from this message with a particular index.
     *
     * @param index  The index of the field to access.
     *
     * @return  The field at a particular index.
     */
    public NameValuePair getField(int index) {
        return (NameValuePair)fields.get(index);
    }

    public int size() {
        return fields.size();
    }


    protected void addField(String strName, String strValue) throws SessionException{
        try{
            //add to the response
            NameValuePair newField = new NameValuePair(strName, strValue);
            fields.add(newField);
        } catch(Throwable t){
            //throw exception!!
            throw new SessionException(ErrorCode.INTERNAL_ERROR, "Bad message");
        }
    }

    /**
        Utility method to parse the current fix response from a specified DataInputStream object. This stream shoud already be opened
        and readable, i.e. the responsibility of setting and managing a connection lies on the user.
        The parsing is done from the CURRENT position of the stream, and this is incremented as much as the parsing is done.

        The Service Logger object (optional, i.e.can be null) can log all the received byutes (response data) in case
        that the parameter is not null...
     */
    public static FixResponse parse(DataInputStream stream, FixLogger serviceLogger) throws SessionException, IOException{
        FixResponse response = new FixResponse();
        char nextChar;
        StringBuilder sbRawData = StringBuilderPool.borrow();
        String strTag;

        do{
            StringBuffer tmp = new StringBuffer();
            while( (nextChar = (char)stream.readByte()) != (char)(1) ){
                tmp.append(nextChar);
                sbRawData.append(nextChar);
            }
            strTag = tmp.substring(0, tmp.indexOf("="));
            response.addField(strTag, tmp.substring(tmp.indexOf("=")+1));
            sbRawData.append("|");
        }while(!strTag.equals(FixTag.TAG_CHECKSUM.toString()));

        //log the raw response data, if a logger is given
        if ( serviceLogger != null ) {
            boolean bHeartbeat = ( response.getMsgType() == MsgType.HEARTBEAT );
            serviceLogger.logEntry(0, serviceLogger.getSessionId() + "Response", sbRawData.toString(), !bHeartbeat);
        }

        StringBuilderPool.recycle(sbRawData);

        return response;
    }

    /**
        "Internal" utility parse method, that will return a response object from an input FIX message...

        Here the separator for fields is (char)(1); use parse(String, boolean) for messages separated by |
     */
    public static FixResponse parse(String szFixMessage)throws SessionException, IOException{
        return parse(szFixMessage, false);
    }

    /**
        "Internal" utility parse method, that will return a response object from an input FIX message...
     */
    public static FixResponse parse(String szFixMessage, boolean bSeparatorIsPipe)
        throws SessionException, IOException
    {
        if ( bSeparatorIsPipe ) {
            szFixMessage = szFixMessage.replace('|', (char) (1)); //all | are replaced by (char)(1)
        }

        ByteArrayInputStream bStream = new ByteArrayInputStream(szFixMessage.getBytes());

        return parse(new DataInputStream(bStream), null);
    }

    /**
     * Retrieves the entire fix message as a string of name+value pairs in the format: "name=value|name=value...".
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        for (int iIter = 0; iIter < fields.size(); iIter++) {
            NameValuePair field = (NameValuePair)fields.get(iIter);
            String strTag = field.getTagString();
            String strValue = field.getValueString();
            buf.append(strTag);
            buf.append("=");
            buf.append(strValue);
            buf.append("|");
        }
        return buf.toString();
    }

}
