/*
 * Turns a filter string into a flat, numbered list of ConditionTokens. FilterParser first splits
 * the string into filters. Each filter's string form is then scanned clause by clause: every pass
 * cuts the bracketed attribute, operator, value and following connector out of the remaining text.
 * Each token carries the filter's first character as its sign and the connector to the next
 * clause, with "FINAL" on the last one.
 */
package CVS.G.b.a.parser;

import CVS.collections.ObjectList;
import CVS.filter.FilterException;
import CVS.filter.FilterModel2;
import CVS.filter.FilterParser;
import CVS.filter.InvertibleFilter;
import CVS.filter.LogicalOperator;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionParser {
	private FilterParser m_ConditionTokenizer = null;

	public ConditionParser(FilterModel2 oFilterModel) {
		this.m_ConditionTokenizer = new FilterParser(oFilterModel);
	}

	/**
	 * Numbers tokens from 1 across all filters, in order. A FilterException from parseFilters
	 * propagates unchanged.
	 */
	public synchronized ObjectList parse(String sCondition)
			throws FilterException {
		ArrayList aFilters = null;
		Object oCurFilter = null;
		int iIndex = 0;
		ObjectList tokens = new ObjectList();
		aFilters = this.m_ConditionTokenizer.parseFilters(sCondition);
		Iterator iter = aFilters.iterator();

		while (iter.hasNext()) {
			oCurFilter = iter.next();
			ObjectList tmpTokens = parseClause(((InvertibleFilter) oCurFilter)
					.toString());
			Iterator iter2 = tmpTokens.iterator();
			while (iter2.hasNext()) {
				ConditionToken token = (ConditionToken) iter2.next();
				iIndex++;
				token.index = iIndex;
				tokens.add(token);
			}
		}
		return tokens;
	}

	/**
	 * Needs at least two characters. charAt(0) is the sign, and substring(2, length-1) drops the
	 * second and last characters, so for "+(body)" the query is "body". The loop ends at the first
	 * clause with no connector.
	 */
	private ObjectList parseClause(String sClause) {
		ObjectList tokens = new ObjectList(0);
		String sAttribute = null;
		String sOperator = null;
		String sValue = null;
		String sLink = null;

		char cFilterType = sClause.charAt(0);

		String sQuery = sClause.substring(2, sClause.length() - 1);
		do {
			String sOpenBr = null;
			// Runs exactly once; the break skips removal when no bracket is found.
			do {
				sOpenBr = extractBrackets(sQuery);
				sAttribute = sOpenBr;
				if (sOpenBr == null)
					break;
				sOpenBr = "[" + sOpenBr + "]";
				int iIndex = sQuery.indexOf(sOpenBr);
				sQuery = new StringBuffer(sQuery).delete(iIndex,
						iIndex + sOpenBr.length()).toString();
			} while (false);

			sOperator = extractOperator(sQuery);
			if (sOperator != null) {
				int iIndex = sQuery.indexOf(sOperator);
				sQuery = new StringBuffer(sQuery).delete(iIndex,
						iIndex + sOperator.length()).toString();
			}
			sValue = extractValue(sQuery);
			if (sValue != null) {
				int iIndex = sQuery.indexOf(sValue);
				sQuery = new StringBuffer(sQuery).delete(iIndex,
						iIndex + sValue.length()).toString();
				// Surrounding double quotes are stripped only after the quoted text has been
				// removed from the query.
				if ((sValue.length() > 1) && (sValue.charAt(0) == '"')
						&& (sValue.charAt(sValue.length() - 1) == '"'))
					sValue = sValue.substring(1, sValue.length() - 1);
			}
			sLink = findConnector(sQuery);
			if (sLink != null) {
				String sTrimmedLink = sLink.trim();
				int iIndex = sQuery.indexOf(sTrimmedLink);
				sQuery = new StringBuffer(sQuery).delete(iIndex,
						iIndex + sTrimmedLink.length()).toString();
			} else {
				sLink = "FINAL";
			}

			ConditionToken token = new ConditionToken();
			token.attribute = sAttribute;
			token.linkOperator = sLink;
			token.operator = sOperator;
			token.value = sValue;
			token.sign = cFilterType;

			tokens.add(token);
		} while (!sLink.equals("FINAL"));

		return tokens;
	}

	/**
	 * Collects the characters after a '[' up to the first ']'. It returns null when there is no
	 * ']' and an empty string when ']' comes before any '['.
	 */
	private String extractBrackets(String sSource) {
		StringBuffer sb = new StringBuffer("");
		int iOpenBr = Integer.MAX_VALUE;

		for (int i = 0; i < sSource.length(); i++) {
			char cCurChar = sSource.charAt(i);
			if (cCurChar == '[')
				iOpenBr = i;
			if (cCurChar == ']') {
				return sb.toString();
			}
			if (i > iOpenBr)
				sb.append(cCurChar);
		}
		return null;
	}

	private String extractOperator(String sQuery) {
		String ans = null;
		StringBuffer sb = new StringBuffer("");

		// Collects the first run of operator characters in the query and keeps the last accumulation that
		// matches a known operator. So ">" then "=" gives ">=", and "=", "=*", "=**" replace each
		// other in turn.
		for (int i = 0; i < sQuery.length(); i++) {
			char cCurChar = sQuery.charAt(i);
			if ((cCurChar == '*') || (cCurChar == '>') || (cCurChar == '<')
					|| (cCurChar == '=') || (cCurChar == '!'))
				sb.append(cCurChar);
			else if (sb.length() > 0)
				break;
			if ((sb.toString().equals(">")) || (sb.toString().equals("<"))
					|| (sb.toString().equals(">=")) || (sb.toString().equals("<=")) || (sb
					.toString().equals("!=")))
				ans = sb.toString();
			if ((sb.toString().equals("=")) || (sb.toString().equals("=*")))
				ans = sb.toString();
			if (sb.toString().equals("=**"))
				ans = sb.toString();
		}
		return ans;
	}

	/**
	 * Returns the trimmed text before the earlier of the OR and AND labels, or the whole trimmed
	 * rest when neither appears.
	 */
	private String extractValue(String sQuery) {
		int iStopPoint = 0;

		int iOrIdx = sQuery.indexOf(LogicalOperator.OR.getLabel());
		int iAndIdx = sQuery.indexOf(LogicalOperator.AND.getLabel());

		if ((iOrIdx == -1) && (iAndIdx == -1)) {
			return sQuery.substring(0, iStopPoint = sQuery.length()).trim();
		}
		if (iOrIdx == -1) {
			return sQuery.substring(0, iStopPoint = iAndIdx).trim();
		}
		if (iAndIdx == -1) {
			return sQuery.substring(0, iStopPoint = iOrIdx).trim();
		}

		return sQuery.substring(0, iStopPoint = Math.min(iAndIdx, iOrIdx))
				.trim();
	}

	/**
	 * Returns the label that occurs first, or null when neither is present, which parseClause
	 * turns into "FINAL".
	 */
	private String findConnector(String sQuery) {
		String sOr = LogicalOperator.OR.getLabel();
		String sAnd = LogicalOperator.AND.getLabel();

		String sRet = null;

		int iOrIdx = sQuery.indexOf(sOr);
		int iAndIdx = sQuery.indexOf(sAnd);

		if ((iOrIdx == -1) && (iAndIdx == -1)) {
			sRet = null;
		} else if (iOrIdx == -1) {
			sRet = sAnd;
		} else if (iAndIdx == -1) {
			sRet = sOr;
		} else if (iAndIdx < iOrIdx) {
			sRet = sAnd;
		} else
			sRet = sOr;
		return sRet;
	}
}
