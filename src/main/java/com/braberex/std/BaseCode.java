/*
 * A Base64-style codec over an alphabet supplied by the caller, where each character's position in
 * the alphabet is its 6-bit value. encodeBytes packs each three input bytes into four alphabet
 * characters and pads with '='. decodeBytes reverses this: it sizes the output from the text
 * length and the number of trailing '=' characters, then spreads each character's six bits across
 * the output bytes.
 */
package com.braberex.std;

public class BaseCode
{
	private int nbits;
	private int[] tbl;
	private Bytes base;
	private String charSet;
	
	public BaseCode(Bytes base) 
	{
		this.base = base;
		charSet = base.toString();
		nbits = 0;
		int len = base.length();
		// Counts halvings until one remains, which gives floor(log2(length)). A 64-character
		// alphabet gives nbits = 6.
		while (len > 1)
		{
			++nbits;
			len /= 2;
		}
	}
	
	/**
	 * Returns the decoded bytes using the base
	 */
	public Bytes decodeBytes(Bytes b)
	{
		String s = b.toString();
       	
        int size;
        int len = s.length();
        int pad = 0;
        if (s.endsWith("=")) 
        {
            pad +=1;
        }
        if (s.endsWith("==")) 
        {
            pad +=1;
        }
        // Each four characters yield three bytes, minus one per trailing '='. For example, an
        // 8-character input ending in "==" gives 6 - 2 = 4 bytes.
        size = ((len + 3)/4)*3 - pad;
        
        byte[] out = new byte[size];
        int k = 0;
       	// Any exception in the loop is swallowed, and the array is returned as far as it was
       	// filled.
       	try 
        {
            for (int i=0; i < len; i++) 
            {
               int c=charSet.indexOf(s.charAt(i));
                // A character not in the alphabet, such as '=', ends decoding. Bytes already
                // produced are kept.
                if (c==-1) break;
                // The position within each 4-character group decides the split: the high bits of c
                // complete the current byte and the low bits start the next one.
                switch(i%4) 
                {
                    case 0:
                    out[k] = (byte) ((c << 2) & 0xFC);
                    break;
                    case 1:
                    out[k++] |= (byte) ((c >> 4) & 0x3);
                    out[k]   = (byte) ((c << 4) & 0xF0);
                    break;
                    case 2:
                    out[k++] |= (byte) ((c >> 2) & 0xF);
                    out[k]   = (byte) ((c << 6) & 0xC0);
                    break;
                    case 3:
                    out[k++] |= (byte) (c & 0x3F);
                    break;
                }
            }
        }
        catch (Exception e) 
        {
        	e.getMessage();
        }
		
		return Bytes.ofData(out);
	}
	
	public Bytes encodeBytes(Bytes b) 
	{
		StringBuf buf = new StringBuf();
        byte [] input = b.getData();
        int i;
        for (i=0; i < input.length; i+=3) 
        {
            // Packs up to three bytes into a 24-bit big-endian group, treating missing trailing
            // bytes as zero.
            int bits = ((input[i] & 0xFF) << 16) & 0xFFFFFF;
            bits |= (i + 1 < input.length) ? (((input[i + 1] & 0xFF) << 8) & 0xFFFF) : 0;
            bits |= (i + 2 < input.length) ? ((input[i + 2]) & 0xFF) : 0;

            buf.add(charSet.charAt((bits >> 6 * 3) & 0x3F));
            buf.add(charSet.charAt((bits >> 6 * 2) & 0x3F));
            // When one or two bytes are left over, their output positions become '=', so the
            // output length is always a multiple of four. For example, 4 input bytes give 8
            // characters.
            buf.add( (i + 1 < input.length) ? charSet.charAt((bits >> 6 * 1) & 0x3F) : '=');
            buf.add( (i + 2 < input.length) ? charSet.charAt((bits >> 6 * 0) & 0x3F) : '=');
        }

        return Bytes.ofString(buf.toString());
	}
}
