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
	public void anEmptyParameterListResets() {
		assertEquals("a<B>b</B>c", TerminalParser.Parser("a" + ESC + "[1mb" + ESC + "[mc"));
	}

	@Test
	public void cursorAndEraseSequencesEmitNothing() {
		assertEquals("ab", TerminalParser.Parser(ESC + "[2Ka" + ESC + "[1;1Hb"));
	}

	@Test
	public void lineBreaksTabsAndMarkupBecomeHtml() {
		assertEquals("a<br/>b<br/>c&nbsp;&nbsp;&lt;d&amp;e&gt;", TerminalParser.Parser("a\r\nb\nc\t<d&e>"));
	}

	@Test
	public void theLeadingTerminalStringIsSkipped() {
		assertEquals("$ ls", TerminalParser.Parser(ESC + "[?1034h$ ls"));
	}

	@Test(timeout = 10000)
	public void aTitleAfterTheTerminalStringIsSkippedUpToItsBell() {
		assertEquals("$ ls", TerminalParser.Parser(ESC + "[?1034h$ " + ESC + "]0;title\u0007ls"));
	}
}
