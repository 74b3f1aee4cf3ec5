package aaa.a.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaShellUtilTest {

	@Test
	public void runCommandReturnsWhatTheCommandPrinted() {
		assertEquals("hello world\n", JavaShellUtil.runCommand("echo hello world"));
	}

	@Test
	public void executeShellRunsTheLineThroughSh() throws Exception {
		assertEquals("one\r\ntwo\r\n", new JavaShellUtil().executeShell("echo one; echo two | cat"));
	}
}
