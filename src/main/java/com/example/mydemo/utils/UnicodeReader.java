/*
 * Reads up to three bytes, chooses the encoding from a byte order mark, and pushes back whatever
 * followed the mark. It then wraps the stream in an InputStreamReader, through which all reads and
 * the close pass.
 */
package com.example.mydemo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * 按字节顺序标记（BOM）识别 UTF-8 / UTF-16 编码并跳过标记；没有标记时用给定的默认编码读取
 */
public class UnicodeReader extends Reader {
	private static final int BOM_SIZE = 3;
	private InputStreamReader internalIn;

	public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
		PushbackInputStream pushIn = new PushbackInputStream(in, BOM_SIZE);
		byte[] bom = new byte[BOM_SIZE];
		int n = pushIn.read(bom, 0, bom.length);
		String encoding;
		int unread;
		// Bytes are masked because Java bytes are signed. A UTF-16LE stream starting FF FE 41
		// gives n = 3 and unread = 1, so 41 is pushed back; an empty stream gives n = -1, and
		// nothing is pushed back.
		if (n >= 3 && (bom[0] & 0xFF) == 0xEF && (bom[1] & 0xFF) == 0xBB && (bom[2] & 0xFF) == 0xBF) {
			encoding = "UTF-8";
			unread = n - 3;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFE && (bom[1] & 0xFF) == 0xFF) {
			encoding = "UTF-16BE";
			unread = n - 2;
		} else if (n >= 2 && (bom[0] & 0xFF) == 0xFF && (bom[1] & 0xFF) == 0xFE) {
			encoding = "UTF-16LE";
			unread = n - 2;
		} else {
			encoding = defaultEncoding;
			unread = n;
		}
		// 把标记之后多读的字节退回流中
		if (unread > 0) {
			pushIn.unread(bom, n - unread, unread);
		}
		internalIn = new InputStreamReader(pushIn, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return internalIn.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		internalIn.close();
	}
}
