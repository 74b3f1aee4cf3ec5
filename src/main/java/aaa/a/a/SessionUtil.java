package aaa.a.a;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SessionUtil {

	public static final int MAX_VIEW_PRODUCT = 50;
	public static final String SESSION_VIEW_PRODUCT = "__VIEW_PRODUCT__";
	public static final String SESSION_USER = "__USER__";
	public static final String SESSION_VISITOR_IP = "__VISITOR_IP__";
	public static final int MAX_VOTE_PRODUCT = 50;
	public static final String SESSION_VOTE_PRODUCT = "__VOTE_PRODUCT__";
	
	static final int DEFAULT_IP_SIZE =5000;
	private static Map<String, String> ips = new LinkedHashMap<String, String>(
			1000, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > DEFAULT_IP_SIZE;
		}
	};
	static {
		ips = Collections.synchronizedMap(ips);
	}
	
	/**
	 * sessionID---商品ID
	 */
	private static Map<String, Map<String, String>> allViewMap = new LinkedHashMap<String, Map<String, String>>(
			1000, 0.75f, true) {
		protected boolean removeEldestEntry(
				Map.Entry<String, Map<String, String>> eldest) {
			return size() > DEFAULT_IP_SIZE;
		}
	};

	static {
		allViewMap = Collections.synchronizedMap(allViewMap);
	}
	private static Map<String, Map<String, String>> allVoteMap = new LinkedHashMap<String, Map<String, String>>(
			1000, 0.75f, true) {
		protected boolean removeEldestEntry(
				Map.Entry<String, Map<String, String>> eldest) {
			return size() > DEFAULT_IP_SIZE;
		}
	};

	static {
		allVoteMap = Collections.synchronizedMap(allVoteMap);
	}

	public static synchronized void addViewProduct(String sessionID,
			String productId) {
		Map<String, String> viewMap = allViewMap.get(sessionID);
		if (viewMap == null) {
			viewMap = new LinkedHashMap<String, String>(10, 0.75f, true) {
				protected boolean removeEldestEntry(
						Map.Entry<String, String> eldest) {
					return size() > MAX_VIEW_PRODUCT;
				}
			};
			allViewMap.put(sessionID, viewMap);
		}

		viewMap.put(productId, productId);
	}

	/**
	 * 
	 * @param sessionID
	 *            sessionID
	 * @param productId
	 *            产品ID
	 * @return 可投票返回true,否则返回false
	 */
	public static synchronized boolean canVoteProduct(
			String sessionID, String productId) {
		boolean bCanVote = true;
		Map<String, String> voteMap = allVoteMap.get(sessionID);
		if (voteMap == null) {
			voteMap = new LinkedHashMap<String, String>(10, 0.75f, true) {
				protected boolean removeEldestEntry(
						Map.Entry<String, String> eldest) {
					return size() > MAX_VOTE_PRODUCT;
				}
			};
			allVoteMap.put(sessionID, voteMap);
			voteMap.put(productId, productId);
		} else {
			if (voteMap.get(productId) == null) {
				voteMap.put(productId, productId);
			} else {
				bCanVote = false;
			}
		}
		return bCanVote;
	}

	public static Map<String, Map<String, String>> getAllViewMap() {
		return allViewMap;
	}

	public static Map<String, String> getIps() {
		return ips;
	}

	public static Map<String, String> getViewMap(String sessionID) {
		return allViewMap.get(sessionID);
	}
	
}
