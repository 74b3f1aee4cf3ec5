package aaa.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class SessionUtilTest {

	@Test
	public void keepsTheLatestFiftyViewedProductsPerSession() {
		for (int i = 0; i <= SessionUtil.MAX_VIEW_PRODUCT; i++) {
			SessionUtil.addViewProduct("view-session", "p" + i);
		}
		SessionUtil.addViewProduct("other-session", "p0");
		Map<String, String> viewed = SessionUtil.getViewMap("view-session");
		assertEquals(50, viewed.size());
		assertNull(viewed.get("p0"));
		assertEquals("p50", viewed.get("p50"));
		assertEquals(1, SessionUtil.getViewMap("other-session").size());
	}

	@Test
	public void allowsOneVotePerProductPerSession() {
		assertTrue(SessionUtil.canVoteProduct("vote-session", "p1"));
		assertFalse(SessionUtil.canVoteProduct("vote-session", "p1"));
		assertTrue(SessionUtil.canVoteProduct("vote-session", "p2"));
		assertTrue(SessionUtil.canVoteProduct("another-session", "p1"));
	}
}
