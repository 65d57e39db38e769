/*
 * Checks that GZIP.decompress inflates a zlib stream from a default Deflater and throws an Error,
 * not partial text, when the stream is cut by six bytes or is plain text.
 */
package com.braberex.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.zip.Deflater;

import com.braberex.std.Bytes;

import org.junit.Test;

public class GZIPTest
{
	@Test
	public void corruptOrCutDataThrowsInsteadOfGivingPartOfIt()
	{
		byte[] buffer = new byte[64];
		Deflater deflater = new Deflater();
		deflater.setInput("hello, hello".getBytes());
		deflater.finish();
		// deflate returns the count of bytes it wrote, so the copy trims the 64-byte buffer to
		// just the stream.
		byte[] data = Arrays.copyOf(buffer, deflater.deflate(buffer));
		assertEquals("hello, hello", GZIP.decompress(Bytes.ofData(data)).toString());
		assertThrows(Error.class, () -> GZIP.decompress(Bytes.ofData(Arrays.copyOf(data, data.length - 6))));
		assertThrows(Error.class, () -> GZIP.decompress(Bytes.ofString("plain text")));
	}
}
