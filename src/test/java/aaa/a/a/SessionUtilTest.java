/*
 * Checks SessionUtil's per-session records: a capped set of viewed products, one vote per product,
 * and writers that lock the shared map. Each test uses its own session ids, because the state
 * persists between calls.
 */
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
		// Adds p0 through pMAX_VIEW_PRODUCT, more than the 50 the test expects to keep, so the
		// oldest, p0, must be gone while p50 remains.
		for (int i = 0; i <= SessionUtil.MAX_VIEW_PRODUCT; i++) {
			SessionUtil.addViewProduct("view-session", "p" + i);
		}
		SessionUtil.addViewProduct("other-session", "p0");
		Map<String, String> viewed = SessionUtil.getViewMap("view-session");
		assertEquals(50, viewed.size());
		assertNull(viewed.get("p0"));
		// Each entry maps a product id to itself.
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

	// A caller that holds the shared map's lock, as when iterating it, keeps writers out.
	@Test(timeout = 20000)
	public void sessionMapsAreSharedUnderOneLock() throws Exception {
		Thread writer = new Thread(new Runnable() {
			public void run() {
				SessionUtil.addViewProduct("locked-session", "p1");
			}
		});
		synchronized (SessionUtil.getAllViewMap()) {
			writer.start();
			// A writer that is still alive after 300 ms shows that addViewProduct waits for this
			// map's lock.
			writer.join(300);
			assertTrue(writer.isAlive());
		}
		// Once the lock is released, the writer finishes and its entry appears.
		writer.join();
		assertEquals(1, SessionUtil.getViewMap("locked-session").size());
	}
}
