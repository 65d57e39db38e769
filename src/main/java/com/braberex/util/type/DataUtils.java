package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;

public class DataUtils {
	/**
	 * Creates a hash of integers from a string in the form "key1: value1, ..., keyN: valueN"
	 * @param str The input string
	 * @return The Hash created
	 */
	public static Hash<Integer> makeHashInt(String str) {
		Array<String> a = Arrays.fromCSV(str);
		Hash<Integer> r = new Hash<Integer>();

		Iterator<String> it = a.iterator();
		while(it.hasNext()) {
			String item = it.next();
			int p = item.indexOf(":");
			if (p == -1) {
				continue;
			}
			// Items without a colon are skipped; a repeated key keeps the last value.
			r.set(item.substring(0,p).trim(), Std.parseInt(item.substring(p+1).trim()));
		}
		return r;
	}
}
