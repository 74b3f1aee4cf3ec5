/*
 * Checks that JavaShellUtil returns a command's complete output, line endings included.
 */
package aaa.a.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaShellUtilTest {

	// Output larger than the pipe holds must not block the command.
	@Test(timeout = 20000)
	public void runCommandReturnsWhatTheCommandPrinted() {
		assertEquals("hello world\n", JavaShellUtil.runCommand("echo hello world"));
		// printf prints 70000 zeros with no newline; the 70001st character is the line ending that
		// runCommand adds.
		assertEquals(70001, JavaShellUtil.runCommand("printf %070000d 0").length());
	}

	@Test(timeout = 20000)
	public void executeShellRunsTheLineThroughSh() throws Exception {
		assertEquals("one\r\ntwo\r\n", new JavaShellUtil().executeShell("echo one; echo two | cat"));
		// Here it is two characters, because executeShell ends each line with "\r\n".
		assertEquals(70002, new JavaShellUtil().executeShell("printf %070000d 0").length());
	}
}
