/*
 * Converts text into a DateTime, reporting any failure and returning null instead of throwing.
 */
package CVS.quotes;

import CVS.util.DateTime;
import CVS.util.ErrorReporter;

/**
 *
 *	converts a string into a date.
 */
public class DateParser {

	public static DateTime parse(String text){
		try {
			// Text without a dash is read as four year, two month and two day digits, then rebuilt
			// with dashes and with any leading zero of month and day dropped.
			if(text.indexOf('-') <0){
				if(text.length() == 1 ){
					return null;
				}
				StringBuffer sb = new StringBuffer();
				sb.append(text.substring(0,4));
				sb.append("-");
				if(text.charAt(4)=='0'){
					sb.append(text.substring(5,6));
				} else {
					sb.append(text.substring(4,6));
				}
				sb.append("-");
				if(text.charAt(6)=='0'){
					sb.append(text.substring(7,8));
				} else {
					sb.append(text.substring(6,8));
				}
				text=sb.toString();
			}
			return new DateTime(text);
		} catch (Throwable e) {
			ErrorReporter.report(e,DateParser.class,"parse date from:"+text);
			return null;
		}
	}

}
