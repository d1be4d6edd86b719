package dalraRo.feng.gao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TerminalParserTest {

	private static final String ESC = "\u001b";

	@Test
	public void aColouredLineBecomesAFontTagClosedByTheReset() {
		assertEquals("<font color='red'>error</font> ok", TerminalParser.Parser(ESC + "[31merror" + ESC + "[0m ok"));
	}

	@Test
	public void codesInOneSequenceNestAndANewSequenceClosesThem() {
		assertEquals("<B><font color='green'>a</font></B><u>b</u>",
				TerminalParser.Parser(ESC + "[1;32ma" + ESC + "[4mb" + ESC + "[0m"));
	}

	@Test
	public void anEmptyParameterListEmitsNothing() {
		assertEquals("ab", TerminalParser.Parser("a" + ESC + "[mb"));
	}

	@Test
	public void lineBreaksTabsAndMarkupBecomeHtml() {
		assertEquals("a<br/>b<br/>c&nbsp;&nbsp;&lt;d&amp;e&gt;", TerminalParser.Parser("a\r\nb\nc\t<d&e>"));
	}

	@Test
	public void theLeadingTerminalStringIsSkipped() {
		assertEquals("$ ls", TerminalParser.Parser(ESC + "[?1034h$ ls"));
	}
}
