/*
 * Drives the completion popups of a condition editor from keystrokes and right clicks. Each
 * handler reads the editor text around the caret, tokenizes it with TokenList or TokenScanner, and
 * picks a popup by the kind of token before or under the caret. Often it first selects the token
 * after the caret, so that the chosen entry replaces it. The popup field holds the popup that most
 * show methods open, and each show method closes it before opening another. So when several
 * branches match one keystroke, the last one decides what stays open.
 */
package CVS.editor.keys;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.G.condition.FilterManager;
import CVS.util.ConsoleLogger;
import CVS.G.f.c.expression.Operator;
import CVS.editor.keys.popup.AttributeCompletions;
import CVS.editor.keys.popup.BracketedCompletions;
import CVS.editor.keys.popup.ExpressionCompletions;
import CVS.editor.keys.popup.FilterPopupBase;
import CVS.editor.keys.popup.FunctionCompletions;
import CVS.editor.keys.popup.ValueCompletions;
import CVS.editor.keys.popup.WordFilterPopup;
import CVS.core.engine.filter.grammar.token.ParsedToken;
import CVS.core.engine.filter.grammar.token.TokenList;
import CVS.core.engine.filter.grammar.token.TokenScanner;
import CVS.core.engine.filter.grammar.token.TokenType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;

public class CompletionHandler{
	protected FilterManager document;
	protected ConditionOwner editor;
	/**
	 * The popup now shown, or null; cleared by a mouse press or hidePopup.
	 */
	protected FilterPopupBase popup;
	private Font font;
	
	public void handleKeyTyped(KeyEvent ev){
		// The down arrow opens the value list only when the editor is active and ends handling
		// either way; any other event goes on only if it is KEY_TYPED.
		if(ev.getKeyCode() == (KeyEvent.VK_DOWN)){
			if(editor.isActive()){
				showListPopup();
			}
			return;
		}

		switch(ev.getID()){
		case KeyEvent.KEY_TYPED:
			break;
		default:
			return;
		}
		
		int caretPos = editor.getCaretPosition();
		int selStart = editor.getSelectionStart();
		int selEnd = editor.getSelectionEnd();
		char previousTokenEndChar = getPreviousNonBlankChar();
		ParsedToken previousToken = getTokenBeforeCaret();

		// A letter or digit typed right after '(' opens the argument list, but only in non-blank
		// text with no '[' anywhere.
		if(!"".equals(editor.getText().trim()) 
				&& editor.getText().contains("[") == false 
				&& previousTokenEndChar == '(' 
				&& Character.isLetterOrDigit(ev.getKeyChar())){
			showArgumentPopup(true, null, previousToken);
		}

		// A space in blank text, or a space while the text equals getLastText(), also opens the
		// argument list.
		if("".equals(editor.getText().trim()) && ev.getKeyChar() == ' '){
			showArgumentPopup(true, null, previousToken);
		}else if(editor.getText().equals(editor.getLastText()) && ev.getKeyChar() == ' '){
			showArgumentPopup(true, null, previousToken);
		}

		//	Nothing to suggest while the caret is inside a '{}' block.
		if(isInsideBrackets(editor.getText(), caretPos, '{', '}'))
			return;

		// '[' opens the argument popup with bracket mode off; '(' opens it with bracket mode on.
		if(ev.getKeyChar() == '['){
			showArgumentPopup(false, null, previousToken);
		}
		if(ev.getKeyChar() == '('){
			showArgumentPopup(true, null, previousToken);
		}
		// The previous character is read before the new period, so a '.' right after '.' means
		// '..' is being typed.
		if(ev.getKeyChar() == '.' && getPreviousNonBlankChar() == '.'){ //	Double period.
			showMemberPopup(null, previousToken);
		}
		// After a comparison operator, a quote or '{' selects a literal following the caret, so
		// the chosen value replaces it, then opens member completions; after '..' it only opens
		// them.
		if (ev.getKeyChar() == '\'' || ev.getKeyChar() == '{'){
			if(previousToken != null && previousToken.isOperator()){
				if(TokenType.COMPARISON_OPERATORS.matches(previousToken)){
					if(consumeTokenAt(editor.getCaretPosition(), TokenType.LITERAL)){
						ev.consume();
					}
					showMemberPopup(null, previousToken);
				}else if (previousToken.toString().equals("..")){
					showMemberPopup(null, previousToken);
				}
			}
		}
		
		// A space with the caret past the second character dispatches on the preceding token. A
		// variable selects a following comparison operator for the name popup, and a comparison
		// operator a literal for member completions. '(' or a boolean operator selects a variable
		// for arguments, a literal a boolean operator for the key popup, and ')' a set operator
		// for the operator popup. Consuming the event keeps the space out once a token is
		// selected.
		if(ev.getKeyChar() == ' ' && editor.getText().length() > 1 && caretPos > 1){
			// Returning here also skips the '(' plus space case at the end of the method.
			if(previousToken == null)
				return;
			
			if(previousToken.isVariable()){
				if(consumeTokenAt(editor.getCaretPosition(), TokenType.COMPARISON_OPERATORS)){
					ev.consume();
				}
				showNamePopup(null, previousToken);
			}
			if(previousToken.isOperator()){
				if(TokenType.COMPARISON_OPERATORS.matches(previousToken)){
					if(consumeTokenAt(editor.getCaretPosition(), TokenType.LITERAL)){
						ev.consume();
					}
					showMemberPopup(null, previousToken);
				}
				if(Operator.OPEN_BRACKET.getSymbol().equals(previousToken.toString())){
					if(consumeTokenAt(editor.getCaretPosition(), TokenType.VARIABLE)){
						ev.consume();
					}
					showArgumentPopup(true, null, previousToken);
				}
			}
			if(TokenType.LITERAL.matches(previousToken)){
				if(consumeTokenAt(editor.getCaretPosition(), TokenType.BOOLEAN_OPERATOR)){
					ev.consume();
				}
				showKeyPopup(null, previousToken);
			}
			if(TokenType.BOOLEAN_OPERATOR.matches(previousToken)){
				if(consumeTokenAt(editor.getCaretPosition(), TokenType.VARIABLE)){
					ev.consume();
				}
				showArgumentPopup(true, null, previousToken);
			}
			if(Operator.CLOSE_BRACKET.getSymbol().equals(previousToken.toString())){
				if(consumeTokenAt(editor.getCaretPosition(), TokenType.SET_OPERATORS)){
					ev.consume();
				}
				showOperatorPopup((Integer)null);
			}
		}

		// With only blanks before the caret, or ')' as the last non-blank character, '+' or '-'
		// becomes a signed empty group that replaces the selection. In empty text, typing '+'
		// yields "+()" with the caret at 0+3-1=2, between the parentheses. The event is consumed
		// so the sign is not inserted twice.
		if((previousTokenEndChar == '\0' || previousTokenEndChar == ')')
				&&(ev.getKeyChar() == '+' || ev.getKeyChar() == '-')){
			if((caretPos < editor.getText().length() && editor.getText().charAt(caretPos) == '(') || (selStart != selEnd) && selStart>=0 && selEnd < editor.getText().length() && editor.getText().charAt(selEnd) == '('){
				//	Already have a ( after the caret.
			}else{
				StringBuffer b = new StringBuffer(editor.getText());
				String toAdd = ev.getKeyChar() + "()";
				b.replace(editor.getSelectionStart(), editor.getSelectionEnd(), "");
				int caretPos2 = editor.getSelectionStart();
				b.insert(caretPos2, toAdd);
				editor.setText(b.toString());
				//	Move caret into ().
				editor.setCaretPosition(caretPos2+toAdd.length()-1);
				ev.consume();
			}
		}else if(previousTokenEndChar == '(' && ev.getKeyChar() == ' '){
			if(consumeTokenAt(editor.getCaretPosition(), TokenType.VARIABLE)){
				ev.consume();
			}
			showArgumentPopup(true, null, previousToken);
		}
	}

	/**
	 * Any press closes the open popup. Only a right click on a non-space character inside the text
	 * selects the token under the caret and opens a popup for its kind at the mouse x.
	 */
	public void handleMousePressed(MouseEvent ev){
		if(popup != null){
			popup.setVisible(false);
			popup = null;
		}
		
		if(ev.getButton() != MouseEvent.BUTTON3)
			return;
		if(editor.getText().length() <= editor.getCaretPosition())
			return;
		if(editor.getText().charAt(editor.getCaretPosition()) == ' ')
			return;
			
		ParsedToken t = getTokenAtCaret();
		if(t == null)
			return;
		if(t.isVariable()){
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			// getTokenAt(start) tokenizes only the text before the clicked token, so the popup
			// gets the token preceding it.
			showArgumentPopup(true, ev.getX(), getTokenAt(start));
		}
		
		if(t.isStringLiteral() || t.isNumberLiteral() || t.isDateLiteral()){
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			showMemberPopup(ev.getX(), getTokenAt(start));
		}
		if(t.isListLiteral()){
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			showMemberPopup(ev.getX(), getTokenAt(start));
		}
		if(t.isRangeLiteral()){
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			showMemberPopup(ev.getX(), getTokenAt(start));
		}
		if(t.isOperator()){
			// '(', ')' and '..' end handling here, so none of the later checks run for them.
			if(t.toString().equals("(") || t.toString().equals(")") || t.toString().equals("..")){
				return;
			}
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			// The name popup, like the operator popup below, opens only when getLastText() is
			// non-empty.
			if(editor.getLastText() != null && editor.getLastText().length() > 0){
				showNamePopup(ev.getX(), getTokenAt(start));
			}	
		}
		if(t.isAndOperator() || t.isOrOperator()){
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			showKeyPopup(ev.getX(), getTokenAt(start));
		}
		if(t.isSetOperator()){
			int start = t.getStart();
			int end  = t.getEnd();
			ConsoleLogger.println(start+"  "+end);
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);
			if(editor.getLastText() != null && editor.getLastText().length() > 0){
				showOperatorPopup(ev.getX());
			}	
		}
	
		ConsoleLogger.println(t.toString());

	}


	public CompletionHandler(FilterManager document, ConditionOwner viewer){
		this.editor = viewer;
		this.document = document;
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	public void setFont(Font f){
		this.font = f;
	}

	/**
	 * Closes the open popup, if any.
	 */
	public void hidePopup(){
		if(popup != null){
			popup.setVisible(false);
			popup = null;
		}
	}
	
	/**
	 * Opens the value list at the editor's left edge, right below it, as wide as the editor and
	 * 200 pixels tall.
	 */
	private void showListPopup(){
		if(popup!=null){
			popup.setVisible(false);		
			popup = null;
		}
		ValueCompletions p = new ValueCompletions(editor.getCodeDocument());
		p.setPreferredSize(new Dimension(editor.getWidth(),200));
		p.applyFont(font);
		p.show(editor, 0, editor.getHeight());
	}
	
	private void showArgumentPopup(boolean b, Integer x, ParsedToken previousToken){
		if(popup != null){
			popup.setVisible(false);
			popup = null;
		}
		BracketedCompletions p = new BracketedCompletions(editor, document.getAttributes(), "", previousToken);
		p.setBracketed(b);
		int dx = editor.getCaretPosition()-editor.getLineStart(0);
		int xPos =editor.getTextWidth(0, dx);

		if(x !=null)
			xPos = x;
		
		popup = p;
		int xVal = Math.min(xPos, editor.getWidth()+editor.getX()-120);
		
		p.applyFont(font);
		
		p.show(editor.getPopupParent(), xVal, editor.getHeight());
		
	}
	
	private void showNamePopup(Integer x, ParsedToken previousToken){
		if(popup != null){
			popup.setVisible(false);
			popup = null;
		}

		//	Check if caret is in list bracket [].
		String withinBracket = getBracketContents();
		// Attribute name completions open only when the caret follows a closed [...] group, whose
		// contents they receive.
		if(withinBracket != null){
			AttributeCompletions p = new AttributeCompletions(editor, document.getAttributes(), withinBracket, previousToken);
			int dx = editor.getCaretPosition()-editor.getLineStart(0);
			int xPos =editor.getTextWidth(0, dx);
			if(x != null)
				xPos = x;
			int xVal = Math.min(xPos, editor.getWidth()+editor.getX()-120);

			popup = p;
			p.applyFont(font);
			p.show(editor.getPopupParent(), xVal, editor.getHeight());
		}
	}
	
	private void showKeyPopup(Integer x, ParsedToken previousToken){
		if(popup != null){
			popup.setVisible(false);
			popup = null;
		}
		String withinBracket = getBracketContents();
		if(withinBracket != null){ //	Caret is within list brackets [].
			WordFilterPopup p = new WordFilterPopup(editor, document.getAttributes(), withinBracket, previousToken);
			int dx = editor.getCaretPosition()-editor.getLineStart(0);
			int xPos =editor.getTextWidth(0, dx);
			if(x != null)
				xPos = x;
			int xVal = Math.min(xPos, editor.getWidth()+editor.getX()-120);
			popup = p;
			p.applyFont(font);
			p.show(editor.getPopupParent(), xVal, editor.getHeight());
		}
	}
	
	private void showOperatorPopup(Integer x){
		if(popup != null){
			popup.setVisible(false);
			popup = null;
		}
		FunctionCompletions p = new FunctionCompletions(editor, document.getAttributes());
		int dx = editor.getCaretPosition()-editor.getLineStart(0);
		int xPos = editor.getTextWidth(0, dx);
		if(x != null)
			xPos = x;
		int xVal = Math.min(xPos, editor.getWidth()+editor.getX()-120);
		popup = p;
		p.applyFont(font);
		p.show(editor.getPopupParent(), xVal, editor.getHeight());
	}
	
	/**
	 * Unlike the other show methods, the open popup is left alone when the caret does not follow a
	 * closed [...] group.
	 */
	private void showMemberPopup(Integer x, ParsedToken previousToken){
		String withinBracket = getBracketContents();
		if(withinBracket != null){
			if(popup != null){
				popup.setVisible(false);
				popup = null;
			}
			ExpressionCompletions p = new ExpressionCompletions(editor, document.getAttributes(), withinBracket, previousToken);
			int dx = editor.getCaretPosition()-editor.getLineStart(0);
			int xPos =editor.getTextWidth(0, dx);
			if(x !=null)
				xPos = x;
			int xVal = Math.min(xPos, editor.getWidth()+editor.getX()-120);
			popup = p;
			p.applyFont(font);
			p.show(editor.getPopupParent(), xVal, editor.getHeight());
		}
	}

	/**
	 * Returns the text between the last '[' and the last ']' before the caret. It returns null if
	 * either is missing or the '[' comes later. "[a,b] = " with the caret at 8 gives "a,b", and
	 * "[a] or [b" gives null.
	 */
	private String getBracketContents(){
		String textUpToCaret = editor.getText().substring(0, editor.getCaretPosition());
		int prevCloseBracket = textUpToCaret.lastIndexOf(']');
		int prevOpenBracket = textUpToCaret.lastIndexOf('[');
		if(prevCloseBracket >= 0 && prevOpenBracket >= 0){
			if(prevCloseBracket < prevOpenBracket)
				return null;
			String withinBracket = textUpToCaret.substring(prevOpenBracket+1, prevCloseBracket);
			return withinBracket;
		}
		return null;
		
	}
	
	/**
	 * Last character before the caret once blanks are trimmed, or '\0' when only blanks precede it
	 * or the offset is bad.
	 */
	private char getPreviousNonBlankChar(){
		try{
			String textUpToCaret = editor.getTextDocument().getText(0, editor.getCaretPosition()).trim();
			if(textUpToCaret.length()<=0)
				return '\0';
			return textUpToCaret.charAt(textUpToCaret.length()  - 1);
		}catch(BadLocationException e){
			return '\0';
		}
	}
	
	private ParsedToken getTokenAtCaret(){
		try{
			String s = editor.getText();
			TokenScanner s2 = new TokenScanner(s);
			return s2.tokenAt(editor.getCaretPosition());
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Last token of the text from 0 to the caret; any exception gives null.
	 */
	private ParsedToken getTokenBeforeCaret(){
		try{
			String text = editor.getTextRange(0, editor.getCaretPosition());
			TokenList l = new TokenList(text);
			return l.get(l.size()-1);
		}catch(Exception e){
			return null;
		}
	}
	
	private ParsedToken getTokenAt(int tokenEndPos){
		try{
			String text = editor.getTextRange(0, tokenEndPos);
			TokenList l = new TokenList(text);
			return l.get(l.size()-1);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Tokenizes the text after the caret. When its first token matches type, or type is null, the
	 * caret moves to that token and selects it, with its offsets shifted by previousTokenEnd:
	 * caret 4 and a token at 1..4 select 5..8. Any other case returns false.
	 */
	private boolean consumeTokenAt(int previousTokenEnd, TokenType type){
		try{
			String text = editor.getText().substring(previousTokenEnd);
			TokenList l = new TokenList(text);
			if(l.size() > 0){
				ParsedToken t = l.get(0);
				if(type == null){ //	Match all types.
				}else{
					if(type.matches(t) == false)
						return false; //	Any other type.
				}
				editor.setCaretPosition(previousTokenEnd +t.getStart());
				editor.setSelectionStart(previousTokenEnd +t.getStart());
				editor.setSelectionEnd(previousTokenEnd +t.getEnd());
				return true;
			}
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * True only when the leftward scan from index-1 meets open before close and the rightward scan
	 * from index meets close before open. In "a{bc}d", index 3 counts as inside. Index 0 and any
	 * index from length-1 on return false, so "{ab}" at 3 does not count.
	 */
	public static final boolean isInsideBrackets(String text, int index, char open, char close){
		if(index == 0 || index >= text.length()-1)
			return false;

		//	If we find the close bracket before the first open bracket then
		//	the index cannot be in the middle of a bracketed section.
		int openIndex = -1;
		for(int i=index-1;i>=0;i--){
			if(text.charAt(i) == close)
				return false;
			if(text.charAt(i) == open){
				openIndex = i;
				break;
			}
		}
		if(openIndex < 0)
			return false;
		int closeIndex = -1;
		for(int i=index;i<text.length();i++){
			if(text.charAt(i) == open)
				return false;
			if(text.charAt(i) == close){
				closeIndex = i;
				break;
			}
		}
		if(closeIndex < 0)
			return false;
		return true;
	}
}
