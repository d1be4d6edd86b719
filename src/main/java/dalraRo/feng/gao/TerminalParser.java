package dalraRo.feng.gao;

import java.util.Stack;

/**
 * Converts terminal output that carries ANSI escape sequences into an HTML fragment: colour and
 * style codes become tags, and line breaks, tabs and markup characters become their HTML forms.
 */
public class TerminalParser {
	private static final byte EscapeCharacter = 27; 
	private static final byte LeftBracketCharacter = 91;
	private static final byte RightBracketCharacter = 93;
	private static final byte BellCharacter = 7;
	private static final String HtmlNewLine = "<br/>";
	/**
	 * A tab becomes two non-breaking spaces, so it is not collapsed the way plain whitespace is in
	 * HTML.
	 */
	private static final String HtmlTab = "&nbsp;&nbsp;";
	private static final byte ParamStart = '0';
	private static final byte ParamStop = '9';
	private static final byte ParamSep = ';';
	private static final byte ColourEnd = 'm';
	private static final String EmptyStr = "";
	private static final char NewLine = '\n';
	private static final char Tab = '\t';
	private static final char CarriageReturn = '\r';
	/**
	 * Shared by every call, so tags opened in one Parser call stay open into the next call until a
	 * reset code or a new first parameter closes them.
	 */
	private static Stack<String> CloseTags = new Stack<String>();
	
	private static final String terminalChars = "[?1034h";
	
	/**
	 * Walks the message once and returns the HTML. The result depends on the shared tag stack left
	 * by earlier calls.
	 */
	public static String Parser(String msg) {
		char[] chars = msg.toCharArray();
		int totalLen = chars.length;
		int specLen = terminalChars.length() + 1;
		int start = 0;
		// The extra 256 characters of capacity leave room for the tags and entities, which are
		// longer than the characters they replace.
		StringBuilder html  = new StringBuilder(msg.length() + 256);
		// The first 8 char maybe ESC[?1034h.
		if (specLen < totalLen && msg.substring(0, specLen).contains(terminalChars)) {
			start = specLen;
		}
		for (int i = start; i < totalLen; i++) {
			// Any exception raised while handling one position is dropped, and the loop goes on at
			// the next index with whatever was appended so far.
			try {
				// ESC followed by ']' starts a sequence that is skipped rather than rendered. If
				// "[?1034h" follows later in the message, i jumps just past it. Otherwise i moves
				// just past the next BEL, to the next ESC or to the last character. The checks
				// below then run at that new position.
				if ((i + 1 < totalLen) && (chars[i] == EscapeCharacter) && (chars[i + 1] == RightBracketCharacter)) {
					int terminalIdx = msg.indexOf(terminalChars, i);
					if (terminalIdx > i) {
						int startidx = terminalIdx + terminalChars.length();
						if (startidx < totalLen) {
							i = startidx;
						}
					} else {
						i += 2;
						while (((i < totalLen - 1) && chars[i] != EscapeCharacter && chars[i - 1] != BellCharacter)) {
							i++;
						}
					}
				}
				// Only ESC followed by '[' is translated. An ESC followed by anything else is
				// consumed, and the character after it is skipped by the loop's i++.
				if (chars[i] == EscapeCharacter)
				{
					i++;
					if (i < totalLen && chars[i] == LeftBracketCharacter)
					{	
						int startIdx = i + 1;
						int len = startIdx;
		                while (++i < totalLen && (chars[i] <= ParamStop && chars[i] >= ParamStart || chars[i] == ParamSep))
		                {
		                    len++;
		                }
						// For ESC[1;31m, startIdx points just past '[' and len stops after "1;31",
						// so special is "1;31". The loop leaves i on 'm', and the for-loop's i++
						// then skips it, so the final letter is never output. Only a sequence
						// ending in 'm' sets colours and styles; others, such as cursor moves and
						// erases, output nothing.
						String special = msg.substring(startIdx, len);
						if (i < totalLen && chars[i] == ColourEnd)
						{
							html.append(Translate(special));
						}
					}
				}
				else if (chars[i] == NewLine)
				{
					html.append(HtmlNewLine);
				}
				else if (chars[i] == Tab)
				{
					html.append(HtmlTab);
				}
				else if (chars[i] == CarriageReturn)
				{
					// CR LF produces a single break, not two. A lone CR also becomes a break.
					if (i + 1 < chars.length && chars[i + 1] == NewLine)
					{
						i++;
					}
					html.append(HtmlNewLine);
				}
				else if (chars[i] == 0)
				{
					// NUL characters are dropped.
				}
				else if (chars[i] == '<')
				{
					html.append("&lt;");
				}
				else if (chars[i] == '>')
				{
					html.append("&gt;");
				}
				else if (chars[i] == '&')
				{
					html.append("&amp;");
				}
				else 
				{				
					html.append(chars[i]);
				}
			} catch (Exception ex) {
				
			}

		}
		return html.toString();
	}
	
	
	/**
	 * Linear search over the enum. Any code not listed maps to Reset, so an unknown parameter
	 * closes every open tag.
	 */
	private static charCode GetCharCode(int val)
	{
		for(int i=0;i<charCode.values().length; i++)
		{
			if (charCode.values()[i].getValue() == val)
			{
				return charCode.values()[i];
			}
		}
		
		return charCode.Reset;
	}
	
	
	private static String Translate(String special) {
		// An empty parameter, as in ESC[m, stands for 0 and so resets.
		String[] specials = special.split(Character.toString((char) ParamSep));
		String html = EmptyStr;
		for (int i = 0; i < specials.length; i++)
        {
			int code = specials[i].length() == 0 ? 0 : Integer.parseInt(specials[i]);
			
 			switch (GetCharCode(code))
            {
	            // Closes every open tag. Unknown codes also land here through GetCharCode.
	            case Reset:
	            	html = html + CloseHtmlTag();
	                break;
	            case Bold:
	            	html = html + AddHtmlTag(i, "</B>");
	            	html = html + ("<B>");
	                break;
	            case Italic:
	            	html = html + AddHtmlTag(i, "</I>");
	            	html = html + ("<I>");
	                break;
	            case Underline:
	            	html = html + AddHtmlTag(i, "</u>");
	            	html = html + ("<u>");
	                break;
	            case ForegroundNormalBlack:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='black'>");
	                break;
	            case ForegroundNormalRed:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='red'>");
	                break;
	            case ForegroundNormalGreen:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='green'>");
	                break;
	            case ForegroundNormalYellow:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='yellow'>");
	                break;
	            case ForegroundNormalBlue:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='blue'>");
	                break;
	            case ForegroundNormalMagenta:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='magenta'>");
	                break;
	            case ForegroundNormalCyan:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='cyan'>");
	                break;
	            case ForegroundNormalWhite:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html = html + ("<font color='white'>");
	                break;
				case BackgroundNormalBlack:
					html =  html + AddHtmlTag(i, "</font>");
					html =  html + ("<font style='background-color: black;'>");
	                break;
	            case BackgroundNormalRed:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: red;'>");
	                break;
	            case BackgroundNormalGreen:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: green;'>");

	                break;
	            case BackgroundNormalYellow:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: yellow;'>");
	                break;
	            case BackgroundNormalBlue:
	            	html = html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: blue;'>");
	                break;
	            case BackgroundNormalMagenta:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: magenta;'>");
	                break;
	            case BackgroundNormalCyan:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: cyan;'>");
	                break;
	            case BackgroundNormalWhite:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: white;'>");
	                break;
				case ForegroundBrightBlack:
					html = html + AddHtmlTag(i, "</font>");
					html =  html + ("<font color='#696969'>");
	                break;
	            case ForegroundBrightRed:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#FF4500'>");
	                break;
	            case ForegroundBrightGreen:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#90EE90'>");
	                break;
	            case ForegroundBrightYellow:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#FFFFE0'>");
	                break;
	            case ForegroundBrightBlue:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#ADD8E6'>");
	                break;
	            case ForegroundBrightMagenta:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#BA55D3'>");
	                break;
	            case ForegroundBrightCyan:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#E0FFFF'>");
	                break;
	            case ForegroundBrightWhite:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font color='#F5FFFA'>");
	                break;
	            case BackgroundBrightBlack:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #696969;'>");
	                break;
	            case BackgroundBrightRed:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #FF4500;'>");
	                break;
	            case BackgroundBrightGreen:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #90EE90;'>");
	                break;
	            case BackgroundBrightYellow:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #FFFFE0;'>");
	                break;
	            case BackgroundBrightBlue:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #ADD8E6;'>");
	                break;
	            case BackgroundBrightMagenta:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #BA55D3;'>");
	                break;
	            case BackgroundBrightCyan:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #E0FFFF;'>");
	                break;
	            case BackgroundBrightWhite:
	            	html =  html + AddHtmlTag(i, "</font>");
	            	html =  html + ("<font style='background-color: #F5FFFA;'>");
	                break;
	            // These codes are recognised but add no markup, and they leave the open tags
	            // untouched.
	            case NormalIntensity:
	            	break;
	            case Faint:
	            	break;
	            case Inverse:
	            	break;
	            case UnderlineDouble:
	            	break;
	            case NoUnderline:
	            	break;
	            case NoBlink:
	            	break;
	            case Conceal:
	            	break;
	            case BlinkSlow:
	            	break;
	            case BlinkRapid:
	            	break;
	            case Font1:
	            	break;
	            case Positive:
	            	break;
	            case Reveal:
	            	break;
	            // Any colour reset closes all open tags, including bold, italic and underline, not
	            // just the colour.
	            case ForegroundNormalReset:
	            	html = html + CloseHtmlTag();
	            	break;
	            case BackgroundNormalReset:
	            	html = html + CloseHtmlTag();
	            	break;
	            case ForegroundBrightReset:
	            	html = html + CloseHtmlTag();
	            	break;
	            case BackgroundBrightReset:
	            	html = html + CloseHtmlTag();
	            	break;
             }
        }        
        return html;
	}
	
	
    /**
     * Records a closing tag for a tag the caller is about to open. When tags are already open and
     * this is the first parameter of a sequence (start == 0), all of them are closed first, so a
     * new sequence replaces earlier styling. Later parameters of the same sequence nest instead:
     * ESC[1;31m gives "<B><font color='red'>" with "</B>" and "</font>" on the stack.
     */
    private static String AddHtmlTag(int start, String tag)
    {
       String html = EmptyStr;
       if (CloseTags.empty())
       {
           CloseTags.push(tag);
       }
       else
       {
           if (start == 0)
           {
               html = CloseHtmlTag();
           }
           CloseTags.push(tag);
       }

       return html;
    }


    /**
     * Pops in last-in-first-out order, so the closing tags come out in the reverse of their
     * opening order and the markup stays properly nested. Returns "" when nothing is open.
     */
    private static String CloseHtmlTag() {
        String html = EmptyStr;
        while (!CloseTags.empty()) {
            html =  html + CloseTags.pop();
        }
        return html;
    }
	
	 /**
	  * Parameter numbers of the SGR (select graphic rendition) escape sequence. GetCharCode
	  * matches them by value, so each number must stay unique.
	  */
	 public static enum charCode
     {
         // Summary:
         //     Reset / Normal - All attributes off
         Reset(0),
         //
         // Summary:
         //     Bold or increased intensity
         Bold(1),

         //Summary:
         //  Faint(decreased intensity) - Removed by ANSI.SYS.
         Faint(2),

         //Summary:
         //  Italic: on - Not widely supported.Sometimes treated as inverse.
         Italic(3),

         //Summary:
         //  Underline: Single
         Underline(4),

         //Summary:
         //  Blink: Slow(less than 150 per minute)
         BlinkSlow(5),

         //Summary:
         //  Blink: Rapid( 150 per minute or more) - Not widely supported.
         BlinkRapid(6),

         //Summary:
         //  Image: Negative Inverse or reverse;swap
         //  foreground and background
         Inverse(7),

         //Summary:
         //  Conceal - Not widely supported.
         Conceal(8),

         //Summary:
         //  Primary (default) font.
         Font1(10),

         //Summary:
         //  Underline: Double
         UnderlineDouble(21),
         //
         // Summary:
         //     Normal intensity - Not Bold / Normal Intensity.
         NormalIntensity(22),

         //Summary:
         //  Underline None
         NoUnderline(24),

         //Summary:
         //  Blink: off
         NoBlink(25),

         //Summary:
         //  Image: Positive
         Positive(27),

         //Summary:
         //  Reveal
         Reveal(28),

         //Summary:
         //  Set foreground color to black.
         ForegroundNormalBlack(30),

         //Summary:
         //  Set foreground color to red.
         ForegroundNormalRed(31),

         //Summary:
         //  Set foreground color to green
         ForegroundNormalGreen(32),

         //Summary:
         //  Set foreground color to yellow.
         ForegroundNormalYellow(33),

         //Summary:
         //  Set foreground color to blue.
         ForegroundNormalBlue(34),

         //Summary:
         //  Set foreground color to magenta.
         ForegroundNormalMagenta(35),

         //Summary:
         //  Set foreground color to cyan.
         ForegroundNormalCyan(36),

         //Summary:
         //  Set foreground color to white.
         ForegroundNormalWhite(37),

         /**
          * Selects the default foreground colour. Translate treats it as a full reset of open
          * tags.
          */
         ForegroundNormalReset(39),

         //Summary:
         //  Set background color to black.
         BackgroundNormalBlack(40),

         //Summary:
         //  Set background color to red.
         BackgroundNormalRed(41),

         //Summary:
         //  Set background color to green.
         BackgroundNormalGreen(42),

         //Summary:
         //  Set background color to yellow.
         BackgroundNormalYellow(43),

         //Summary:
         //  Set background color to blue.
         BackgroundNormalBlue(44),

         //Summary:
         //  Set background color to magenta.
         BackgroundNormalMagenta(45),

         //Summary:
         //  Set background color to cyan.
         BackgroundNormalCyan(46),

         //Summary:
         //  Set background color to white.
         BackgroundNormalWhite(47),

         /**
          * Selects the default background colour. Translate treats it as a full reset of open
          * tags.
          */
         BackgroundNormalReset(49),

         ForegroundBrightBlack(90),
         ForegroundBrightRed(91),
         ForegroundBrightGreen(92),
         ForegroundBrightYellow(93),
         ForegroundBrightBlue(94),
         ForegroundBrightMagenta(95),
         ForegroundBrightCyan(96),
         ForegroundBrightWhite(97),
         ForegroundBrightReset(99),

         BackgroundBrightBlack(100),
         BackgroundBrightRed(101),
         BackgroundBrightGreen(102),
         BackgroundBrightYellow(103),
         BackgroundBrightBlue(104),
         BackgroundBrightMagenta(105),
         BackgroundBrightCyan(106),
         BackgroundBrightWhite(107),
         BackgroundBrightReset(109);

         // Summary:
         //      This enumerator's code value.
        private final int value;
        charCode(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
     }


}
