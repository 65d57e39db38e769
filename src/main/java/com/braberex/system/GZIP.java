package com.braberex.system;

import com.braberex.std.Bytes;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

public class GZIP 
{
	public static Bytes decompress(Bytes bytes) 
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Inflater inflater = new Inflater();
		// The whole input is handed over at once. Output is collected in 1024-byte steps until the
		// inflater reports the end of the stream; input that is corrupt or ends too soon throws.
		inflater.setInput(bytes.getData());
		byte[] tmp = new byte[1024];
		try
		{
			while (! inflater.finished())
			{
				int size = inflater.inflate(tmp);
				if (size == 0 && inflater.needsInput())
				{
					throw new Error("Compressed data ends before its stream does");
				}
				outputStream.write(tmp, 0, size);
			}
		}
		catch (Exception ex)
		{
			throw new Error(ex);
		}		
		finally
		{
			try
			{
				if (outputStream != null)
				{
					outputStream.close();
				}
			}
			catch (Exception ex)
			{
			}
		}
		return Bytes.ofData(outputStream.toByteArray());
	}
}
