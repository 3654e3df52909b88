package com.fenvoza.zas.client.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流操作工具类
 */
public class StreamUtil {

	/**
	 * 把输入流的全部内容写入输出流
	 * 
	 * @param in
	 *            输入流
	 * @param out
	 *            输出流
	 * @param closeOut
	 *            写完后是否关闭输出流
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out, boolean closeOut) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			if (closeOut)
				out.close();
		}
	}
}
