package aaa.a.a;

public class SecurityHelper {
	private void checkSecurity() {
		int i = 0;
		String text = "";

		i++;
		text = new StringBuilder(String.valueOf(text)).append("dsadsa").toString();

		i++;
		text = new StringBuilder(String.valueOf(text)).append("aaaaaaaaaaaaaaaaa")
				.toString();

	}

	private void checkdoWork() {
		int zero = 0;
		int i = ((0 + 1 - 1) * zero);
		int x = i / zero;
		while (true) {
			System.out.printf("", i);
			int doubled = i + i;
			i++;
		}
	}
}
