package aaa.a.a;

public class RC4 {
	private static final int STATE_LENGTH = 256;
	private byte[] engineState = null;
	private int x = 0;
	private int y = 0;
	private byte[] workingKey = null;

	public RC4(byte[] theKey) {
		setKey(theKey);
	}

	public void doFinal(byte[] buf) {
		doFinal(buf, 0, buf.length);
	}

	public void doFinal(byte[] buf, int off, int len) {
		// Generate the keystream and XOR it into the buffer
		for (int i = off; i < (off + len); i++) {
			x = ((x + 1) & 0xff);
			y = ((engineState[x] + y) & 0xff);
			byte tmp = engineState[x];
			engineState[x] = engineState[y];
			engineState[y] = tmp;
			buf[i] ^= engineState[((engineState[x] + engineState[y]) & 0xff)];
		}
	}

	public void reset() {
		setKey(workingKey);
	}

	public void setKey(byte[] theKey) {
		if ((theKey == null) || (theKey.length == 0)) {
			return;
		}
		workingKey = new byte[theKey.length];
		System.arraycopy(theKey, 0, workingKey, 0, theKey.length);
		x = 0;
		y = 0;
		if (engineState == null) {
			engineState = new byte[STATE_LENGTH];
		}
		int i;
		int keyIndex = 0;
		int stateIndex = 0;
		// initialise the state vector
		for (i = 0; i < STATE_LENGTH; i++) {
			engineState[i] = (byte) i;
		}
		// scramble the state vector with the key
		for (i = 0; i < STATE_LENGTH; i++) {
			stateIndex = ((theKey[keyIndex] & 0xff) + engineState[i] + stateIndex) & 0xff;
			byte tmp = engineState[i];
			engineState[i] = engineState[stateIndex];
			engineState[stateIndex] = tmp;
			keyIndex = (keyIndex + 1) % theKey.length;
		}
	}
}
