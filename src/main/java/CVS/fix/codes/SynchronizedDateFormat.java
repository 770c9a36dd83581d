package CVS.fix.codes;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
    SimpleDateFormat is not thread safe - this is a solution for this, since the format and parse methods are synchronized !
*/
public class SynchronizedDateFormat extends SimpleDateFormat {

    public SynchronizedDateFormat(String szFormat) {
        super(szFormat);
    }

    @Override
    public synchronized Date parse(String date) throws ParseException {
        return super.parse(date);
    }

    @Override
    public synchronized StringBuffer format(Date date, StringBuffer sb, FieldPosition fp) {
        return super.format(date, sb, fp);
    }
}
