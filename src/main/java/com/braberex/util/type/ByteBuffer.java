/*
 * Decodes a byte buffer into doubles, 8 bytes per double or 4 bytes per float widened to double.
 * Each value's bits are assembled least significant byte first and handed to TypeTools for
 * conversion. Trailing bytes that do not fill a whole value are ignored, so 12 bytes give one
 * double or three floats.
 */
package com.braberex.util.type;

import com.braberex.std.Bytes;
import com.braberex.std.Int32;
import com.braberex.system.TypeTools;

public class ByteBuffer {

	public static double[] bytesTo64bitsFloat(Bytes bytesbuffer) {
		int len = (bytesbuffer.length() / 8);
		double[] floats = new double[len];
		byte[] data = bytesbuffer.getData();
		int src = 0;

		for(int j = 0; j < len; ++j) {
			long valuebits = 0;
			int bits1 = 0;
			int bits2 = 0;
			int shift1 = 0;
			int shift2 = 0;

			for(int i = 0; i < 8; ++i) {
				long var_ = 0;
				// 0xFF masks the signed byte to 0..255 before it is shifted to bit 8*i.
				long tmp = ((var_ | (0xFF&data[src]))<<shift1);
				valuebits |= tmp;

				long var1 = 0;
				long tmp1 = ((var1 | (0xFF&data[src]))<<shift2);

				// bits1 holds the low 4 bytes, bits2 the high 4 bytes
				if(i < 4) {
					bits1 |= tmp1;
					// Setting shift2 to -8 makes it 0 at i=4, so bytes 4-7 fill bits2 at shifts 0,
					// 8, 16 and 24, just as bytes 0-3 fill bits1.
					if(i == 3) shift2 = -8;
				}else {
					bits2 |= tmp1;
				}

				shift1 += 8;
				shift2 += 8;
				src++;
			}
			Int32 value1 = Int32.ofInt(bits2);
			Int32 value2 = Int32.ofInt(bits1);
			double value = TypeTools.longBitsToDouble(valuebits, value1, value2);
			floats[j] = value;
		}

		return floats;
	}

	public static double[] bytesTo32bitsFloat(Bytes bytesbuffer) {
		int len = (bytesbuffer.length() / 4);
		double[] floats = new double[len];
		byte[] data = bytesbuffer.getData();
		int src = 0;

		for(int j = 0; j < len; ++j) {
			final int b0 = (0xFF & data[src++]);
			final int b1 = (0xFF & data[src++]);
			final int b2 = (0xFF & data[src++]);
			final int b3 = (0xFF & data[src++]);

			double number = TypeTools.intBitsToFloat(b3 << 24 | b2 << 16 | b1 << 8 | b0);

			floats[j] = number;
		}

		return floats;
	}

}
