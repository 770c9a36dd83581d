/*
 * Checks recursive function definitions listed in paramSequence, where each CheckEntry pairs a
 * Command with a line, an enabled flag and a list of Element2 references. An enabled entry whose
 * command text is null or "INDEX" (any case) is taken as a definition; its name is recorded in
 * visitedFuncNames, and FormulaParser.isNotIn on that list gates later entries. For each
 * definition all entries are scanned: mismatched references give ERRORs, and same-named commands
 * on other lines decide two WARNINGs. The two overloads differ only in the scope and labels of
 * their IssueDetail.
 */
package CVS.formula.validation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.chart.latex.FormulaParser;

/**
 * This class checks the recursive functions in given formula.
 */
class RecursiveFunctionChecker implements Checker {

	/**
	 * Issues here are scoped to ScopeKind.FUNCTION and labelled with the formula's display text
	 * and tooltip.
	 */
	@Override
	public ObjectListView parse(IndicatorFormula formula, ObjectListView paramSequence) {
		ObjectList results = new ObjectList();
		ObjectList visitedFuncNames = new ObjectList();
		for (int cmdIndex = 0; cmdIndex < paramSequence.size(); ++cmdIndex) {
			CheckEntry cmdEntry = (CheckEntry) paramSequence.get(cmdIndex);
			Command cmd = cmdEntry.getElement();
			String funcName = cmd.getName();
			String para = cmd.getText();
			int existedNumOfParas = cmd.getIndex();
			int lineNum = cmdEntry.getLine();
			// existedNumOfParas, the definition command's getIndex(), is the value every reference
			// to the name must match, reported with the parameter-number message.
			if (FormulaParser.isNotIn(visitedFuncNames,
					funcName) && cmdEntry.isEnabled() && (para == null || para.equalsIgnoreCase("INDEX"))) {
				visitedFuncNames.add(funcName);
				boolean findConstantFunc = false;
				boolean findOtherFunc = false;
				// check the integrality(definition) and single existence of recursive function
				for (int allIndex = 0; allIndex < paramSequence.size(); ++allIndex) {
					CheckEntry cmdEntryN = (CheckEntry) paramSequence.get(allIndex);
					int lineNumM = cmdEntryN.getLine();
					// Entries on the definition's own line only have their references checked. The
					// definition entry itself lies on this line, so it never counts toward the two
					// WARNING flags.
					if (lineNumM == lineNum) {
						// 1. check if the number of parameters is right
						// 1.1 if the counterpart is referenced itself
						ObjectListView selfListofIndexAndFuncs = cmdEntryN.getLocation();
						boolean isDuplicated = false;
						// Names are matched case-insensitively. The first reference with a
						// different getIndex() sets isDuplicated and ends the scan, so each entry
						// yields at most one ERROR per definition, placed at that entry's line.
						for (int selfFuncIndex = 0; selfFuncIndex < selfListofIndexAndFuncs.size(); ++selfFuncIndex) {
							Element2 oneSelfEntry = (Element2) selfListofIndexAndFuncs.get(selfFuncIndex);
							if (funcName.equalsIgnoreCase(oneSelfEntry.getName())) {
								if (existedNumOfParas != oneSelfEntry.getIndex()) {
									isDuplicated = true;
									break;
								}
							}
						}
						if (isDuplicated) {
							IssueDetail issueDetail = new IssueDetail(ScopeKind.FUNCTION, formula.getDisplayText(), formula.getTooltip(),
									lineNumM);
							results.add(new Diagnostic(Severity.ERROR, issueDetail,
									IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_incorrect_parameters_number")));
						}
					} else {
						/* 1.2 if the counterpart is referenced by other recursive functions */
						ObjectListView otherListofIndexAndFuncs = cmdEntryN.getLocation();
						boolean isDuplicated = false;
						for (int otherFuncIndex = 0; otherFuncIndex < otherListofIndexAndFuncs.size(); ++otherFuncIndex) {
							Element2 oneOtherEntry = (Element2) otherListofIndexAndFuncs.get(otherFuncIndex);
							if (funcName.equalsIgnoreCase(oneOtherEntry.getName())) {
								if (existedNumOfParas != oneOtherEntry.getIndex()) {
									isDuplicated = true;
									break;
								}
							}
						}
						if (isDuplicated) {
							IssueDetail issueDetail = new IssueDetail(ScopeKind.FUNCTION, formula.getDisplayText(), formula.getTooltip(),
									lineNumM);
							results.add(new Diagnostic(Severity.ERROR, issueDetail,
									IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_incorrect_parameters_number")));
						}

						Command cmdM = cmdEntryN.getElement();
						String funcNameM = cmdM.getName();
						/* 2. check the existence of definition of recursive function */
						String paraM = cmdM.getText();
						// A command of the same name on another line counts as a second definition
						// when its text is null or "INDEX", and as a starting point otherwise.
						// Different entries may set both flags.
						if (funcName.equalsIgnoreCase(funcNameM)) {
							if (paraM == null || paraM.equalsIgnoreCase("INDEX")) {
								findConstantFunc = true;
							}
							if (paraM != null && !paraM.equalsIgnoreCase("INDEX")) {
								findOtherFunc = true;
							}
						}
					} // END OF checking on line number basis
				} // END OF FOR LOOP
					/*
					 * report warning: recursive function is defined more than once
					 */
				if (findConstantFunc) {
					IssueDetail issueDetail = new IssueDetail(ScopeKind.FUNCTION, formula.getDisplayText(), formula.getTooltip(),
							lineNum);
					results.add(new Diagnostic(Severity.WARNING, issueDetail,
							IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_defined_more_than_once")));
				}

				if (!findOtherFunc) {
					IssueDetail issueDetail = new IssueDetail(ScopeKind.FUNCTION, formula.getDisplayText(), formula.getTooltip(),
							lineNum);
					results.add(new Diagnostic(Severity.WARNING, issueDetail,
							IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_define_explicit_starting_point")));
				}
			}
		} // END OF FOR LOOP
		return results.getView();
	}

	/**
	 * Identical checks to the formula overload; issues are scoped to ScopeKind.INDICATOR and
	 * labelled with the indicator's name and label.
	 */
	@Override
	public ObjectListView parse(Indicator indicator, ObjectListView paramSequence) {
		ObjectList results = new ObjectList();
		ObjectList visitedFuncNames = new ObjectList();
		for (int cmdIndex = 0; cmdIndex < paramSequence.size(); ++cmdIndex) {
			CheckEntry cmdEntry = (CheckEntry) paramSequence.get(cmdIndex);
			Command cmd = cmdEntry.getElement();
			String funcName = cmd.getName();
			String para = cmd.getText();
			int existedNumOfParas = cmd.getIndex();
			int lineNum = cmdEntry.getLine();
			if (FormulaParser.isNotIn(visitedFuncNames,
					funcName) && cmdEntry.isEnabled() && (para == null || para.equalsIgnoreCase("INDEX"))) {
				visitedFuncNames.add(funcName);
				boolean findConstantFunc = false;
				boolean findOtherFunc = false;
				// check the integrality(definition) and single existence of recursive function
				for (int allIndex = 0; allIndex < paramSequence.size(); ++allIndex) {
					CheckEntry cmdEntryN = (CheckEntry) paramSequence.get(allIndex);
					int lineNumM = cmdEntryN.getLine();
					// lineNum is the definition's line and lineNumM the scanned entry's. The same
					// own-line and other-line split as in the formula overload applies.
					if (lineNumM == lineNum) {
						// 1. check if the number of parameters is right
						// 1.1 if the counterpart is referenced itself
						ObjectListView selfListofIndexAndFuncs = cmdEntryN.getLocation();
						boolean isDuplicated = false;
						for (int selfFuncIndex = 0; selfFuncIndex < selfListofIndexAndFuncs.size(); ++selfFuncIndex) {
							Element2 oneSelfEntry = (Element2) selfListofIndexAndFuncs.get(selfFuncIndex);
							if (funcName.equalsIgnoreCase(oneSelfEntry.getName())) {
								if (existedNumOfParas != oneSelfEntry.getIndex()) {
									isDuplicated = true;
									break;
								}
							}
						}
						if (isDuplicated) {
							IssueDetail issueDetail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
									indicator.getLabel(), lineNumM);
							results.add(new Diagnostic(Severity.ERROR, issueDetail,
									IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_incorrect_parameters_number")));
						}
					} else {
						/* 1.2 if the counterpart is referenced by other recursive functions */
						ObjectListView otherListofIndexAndFuncs = cmdEntryN.getLocation();
						boolean isDuplicated = false;
						for (int otherFuncIndex = 0; otherFuncIndex < otherListofIndexAndFuncs.size(); ++otherFuncIndex) {
							Element2 oneOtherEntry = (Element2) otherListofIndexAndFuncs.get(otherFuncIndex);
							if (funcName.equalsIgnoreCase(oneOtherEntry.getName())) {
								if (existedNumOfParas != oneOtherEntry.getIndex()) {
									isDuplicated = true;
									break;
								}
							}
						}
						if (isDuplicated) {
							IssueDetail issueDetail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
									indicator.getLabel(), lineNumM);
							results.add(new Diagnostic(Severity.ERROR, issueDetail,
									IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_incorrect_parameters_number")));
						}

						Command cmdM = cmdEntryN.getElement();
						String funcNameM = cmdM.getName();
						/* 2. check the existence of definition of recursive function */
						String paraM = cmdM.getText();
						if (funcName.equalsIgnoreCase(funcNameM)) {
							if (paraM == null || paraM.equalsIgnoreCase("INDEX")) {
								findConstantFunc = true;
							}
							if (paraM != null && !paraM.equalsIgnoreCase("INDEX")) {
								findOtherFunc = true;
							}
						}
					} // END OF checking on line number basis
				} // END OF FOR LOOP
					/*
					 * report warning: recursive function is defined more than once
					 */
				if (findConstantFunc) {
					IssueDetail issueDetail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
							indicator.getLabel(), lineNum);
					results.add(new Diagnostic(Severity.WARNING, issueDetail,
							IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_defined_more_than_once")));
				}

				// Both WARNINGs are placed at the definition's line, while ERRORs go to the line
				// of the entry holding the mismatched reference.
				if (!findOtherFunc) {
					IssueDetail issueDetail = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(),
							indicator.getLabel(), lineNum);
					results.add(new Diagnostic(Severity.WARNING, issueDetail,
							IndicatorMessages.fctSignatureMessage(funcName, "id_recurs_func_define_explicit_starting_point")));
				}
			}
		} // END OF FOR LOOP
		return results.getView();
	}

}
