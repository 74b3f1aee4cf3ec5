package aaa.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JavaShellUtil {
	public static String runCommand(String command) {
		String result = null;
		try {
			Process proc = Runtime.getRuntime().exec(command);

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			StringBuffer sb = new StringBuffer();

			String s = null;
			while ((s = stdInput.readLine()) != null) {
				sb.append(s).append("\n");
			}
			stdInput.close();
			proc.waitFor();
			result = sb.toString();
			System.out.println(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String executeShell(String shellString) throws IOException {
		String output = "";
		BufferedReader reader = null;
		StringBuffer errorMsg = new StringBuffer();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		try {
			errorMsg.append(df.format(new Date())).append("准备执行Shell命令 ")
					.append(shellString).append(" \r\n");
			String[] shellCmd = { "/bin/sh", "-c", shellString };

			Process process = Runtime.getRuntime().exec(shellCmd);
			if (process != null) {
				errorMsg.append("").append(process.toString())
						.append("\r\n");
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 1024);
			} else {
				errorMsg.append("");
			}
			errorMsg.append(df.format(new Date())).append("");
			while (reader != null) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				output += line + "\r\n";
				errorMsg.append(line).append("\r\n");
			}
			if (process != null) {
				reader.close();
				process.waitFor();
			}
		} catch (Exception e) {
			errorMsg.append("执行Shell命令时发生异常：\r\n").append(e.getMessage())
					.append("\r\n");
			throw new IOException(errorMsg.toString(), e);
		}
		return output;
	}
}
