/*
 * Represents signed integers of any size as a sign of -1, 0 or 1 plus a magnitude held as base-16
 * digits, least significant first. Factories build values from ints, from strings in a radix or
 * from digit arrays. add and sub both go through addSign, which compares magnitudes and picks
 * addImpl or subImpl. times and division both rely on multAddTo, which adds a scaled, shifted copy
 * of another number into this one in place. modulo, powerModulo, shiftRight and toStringWithRadix
 * are all built on division.
 */
package com.braberex.util.math;

import com.braberex.std.Std;

/**
 * This class provides a basic, limited set of bignum operations.
 */
public class LargeInteger
{
	/**
	 * Bits per digit; maxDigit, the base, is 1 << bits = 16, and power, intValue, longValue and
	 * bitLength read bits directly.
	 */
	private int bits = 4;
	private int maxDigit = 1 << bits;
	private int [] digits = null;
	/**
	 * Count of digits in use; division and times lower it to drop top zero digits without
	 * reallocating, so it can be below digits.length.
	 */
	private int len = 0;
	/**
	 * Zero is kept with sign 0; nonzero magnitudes carry their sign only here.
	 */
	private int sign = 0;
	
	public static LargeInteger newLargeInteger2(String str)
	{
		return newLargeInteger3(str, 10);
	}
	
	
	public static LargeInteger newLargeInteger( int n)
	{
		// Check zero
		if (n==0)
			return getZero();

		LargeInteger res = new LargeInteger();
		// Get the sign
		if (n < 0) 
		{
			res.sign = -1;
			n = -n;
		}
		else
		{
			res.sign = 1;
		}

		// Get the number of digits
		int len = 0;
		int m = n;
		while (m > 0)
		{
			len++;
			m = Std.int$(m / res.maxDigit);
		}

		// Get digits
		res.initializeDigits(len);
		// For 300, the length loop counts 3 digits and this loop stores [12, 2, 1], since 300 = 12
		// + 2*16 + 1*256.
		m = n;
		for (int i = 0; i < len; i++)
		{
			res.digits[i] = m % res.maxDigit;
			m = Std.int$(m / res.maxDigit);
		}

		return res;
	}
	
	public LargeInteger add(LargeInteger x)
	{
		return addSign(x, 1);
	}
	

	/**
	 * The sign argument multiplies x's sign, so sub is this same routine with x negated.
	 */
	public LargeInteger addSign(LargeInteger x, int sign)
	{
		LargeInteger res;
		if (this.sign == 0)
		{
			res = x.cloneInteger();
			res.sign = sign * x.sign;
			return res;
		}
		// Returns this object itself, not a copy.
		if (x.sign == 0)
			return this;
		int gd = greatedDigitsImpl(x);
		if (this.sign == sign * x.sign)
		{
			// addImpl walks the receiver's digits, so the operand with more digits must be the
			// receiver; gd <= 0 swaps them.
			if (gd > 0)
				res = addImpl(x);
			else
				res = x.addImpl(this);
			res.sign = this.sign;
			return res;
		}
		// this = -i, x = 1 (-i + j => -(this-x))
		// this = i, x = -1 (i - -j => this - x)
		else
		{
			// equals = zero
			if (gd == 0)
				return getZero();
			else if (gd > 0)
			{
				// Subtracting the smaller magnitude from the larger means subImpl ends with no
				// borrow; the result takes the larger operand's sign.
				res = subImpl(x);		
				res.sign = this.sign;
			}
			else
			{
				res = x.subImpl(this);
				res.sign = sign * x.sign;
				
			}
			return res;
		}
	}

	public static LargeInteger getZero()
	{
		LargeInteger res = new LargeInteger();
		res.initializeDigits(0);
		res.sign = 0;
		return res;
	}
		
	
	public LargeInteger sub(LargeInteger x)
	{
		return addSign(x, -1);
	}
		
	
	private LargeInteger addImpl(LargeInteger x)
	{
		LargeInteger res = new LargeInteger();
		// One spare slot holds a final carry; for [15] + [1] the sum 16 becomes digit 0 with carry
		// 1, giving [0, 1].
		res.initializeDigits(len + 1);
		int carry = 0;
		int i = 0;
		for (; i < len; i++)
		{
			int xval = 0;
			if (i < x.len)
				xval = x.digits[i]; 
			int val =  digits[i]+xval+carry;
			// Carry on overflow.
			if (val>=maxDigit)
			{
				val -= maxDigit;
				carry = 1;
			}
			else
			{
				carry=0;
			}
			res.digits[i] = val;
		}
		if (carry > 0)
		{
			res.digits[i] = carry ;
			i++;
		}
		res.len = i;
		return res;		
	}
	
	private LargeInteger subImpl(LargeInteger x)
	{
		LargeInteger res = new LargeInteger();
		res.initializeDigits(len);
		int carry = 0;
		int i = 0;
		for (; i < len; i++)
		{
			int xval = 0;
			if (i < x.len)
				xval = x.digits[i]; 
			int val =  digits[i]-xval+carry;
			// Borrow on negative digit.
			if (val<0)
			{
				val += maxDigit;
				carry = -1;
			}
			else
			{
				carry=0;
			}
			res.digits[i] = val;
		}
		// Top zero digits are dropped: 17 - 16 is [1,1] - [0,1] = [1,0], which trims to len 1.
		while (i>0 && res.digits[i-1]==0)
			i--;
		res.len = i;
		return res;		
	}

	/**
	 * Return 0 if the magnitudes are equal, 1 if this > x and -1 otherwise. 
	 * @param x The number to compare.
	 * @return The result of the comparison.
	 */
	private int greatedDigitsImpl(LargeInteger x)
	{
		// Digit counts decide first, which holds only because every producer trims top zero
		// digits.
		if (len > x.len)
			return 1;
		if (len < x.len)
			return -1;
		int i = len - 1;
		while (i >= 0)
		{
			if (digits[i] > x.digits[i])
				return 1;
			if (digits[i] < x.digits[i])
				return -1;
			i--;
		}
		return 0;		
	}
	
	public LargeInteger divide(LargeInteger a)
	{
		return division(a)[0];
	}
	
	public LargeInteger [] division(LargeInteger denom)
	{
		// The remainder starts as a copy of the dividend with the dividend's sign and is reduced
		// in place.
		LargeInteger remainder = cloneInteger();
		if (denom.sign == 0)
			throw new Error("Division by zero");
		LargeInteger res = new LargeInteger();
		res.sign = sign * denom.sign;
		int len = this.len - denom.len + 1;
		if (len <= 0)
		{
			// Fewer dividend digits than divisor digits gives a zero quotient, and the dividend
			// object itself is the remainder.
			return pair(getZero(), this);
		}
		res.initializeDigits(len);
		int ires = res.len - 1;
		int i = this.len - 1;
		int divisor = denom.digits[denom.len - 1];
		int xhat = 0;
		// With two or more divisor digits, the top two are combined to give a tighter quotient
		// estimate.
		if (denom.len - 2 >= 0)
			xhat = (divisor * maxDigit) + denom.digits[denom.len - 2];
		int rem = 0;
		while (ires >= 0)
		{
			// Estimates the next quotient digit from the carried-down digit rem and the current
			// remainder digit. For 300 / 16, [12,2,1] by [0,1]: the first estimate is 2 and the
			// second is 3; each borrows and is lowered by one, giving quotient [2,1] = 18 and
			// remainder 12.
			int qh = Std.int$((rem * maxDigit + remainder.digits[i]) / divisor);
			if (xhat != 0)
			{
				// Rounds up, so the estimate may be too large but is lowered below; i - 1 is never
				// negative here, because i stays denom.len - 1 above ires.
				qh = (int)Math.ceil(((0.0 +  rem * (double)maxDigit * maxDigit + remainder.digits[i] * maxDigit +
					remainder.digits[i - 1]) / xhat));
			}
			if (qh >= maxDigit)
				qh = maxDigit - 1;
			// Scale divisor and subtract
			boolean sign2 = remainder.multAddTo(-qh, i - denom.len + 1, denom);
			// Try to get remainder to between 0 and denom - 1
			int err = 0;
			// A false return means qh times denom exceeded the window. Each pass lowers qh by one
			// and adds denom back, and stops once the addition carries past the top digit.
			if (!sign2)
			{
				do
				{
					qh--;
					err++;
				} 
				while (remainder.multAddTo(1, i - denom.len + 1, denom));
				if (err > 10)
				{
					int a = 33;
				}
			}
			res.digits[ires] = qh;
			// Whatever is left in the top digit of the window feeds the next estimate.
			rem = remainder.digits[i];
			ires--;
			i--;
			while (remainder.len - 1 > i && remainder.digits[remainder.len - 1] == 0)
				remainder.len--;
		}
		while (res.len > 0 && res.digits[res.len - 1] == 0)
			res.len--;
		while (remainder.len > 0 && remainder.digits[remainder.len - 1] == 0)
			remainder.len--;
		// Zero results are replaced with getZero so their sign becomes 0.
		if (res.len == 0)
			res = getZero();
		if (remainder.len == 0)
			remainder = getZero();
		return pair(res, remainder);
	}

	private LargeInteger cloneInteger()
	{
		LargeInteger res = new LargeInteger();
		res.sign = sign;
		res.initializeDigits(len);
		for (int i = 0; i < res.len; i++)
		{
			res.digits[i] = digits[i];
		}
		return res;
	}

	private LargeInteger [] pair(LargeInteger a, LargeInteger b)
	{
		LargeInteger [] res = new LargeInteger[2];
		res[0] = a;
		res[1] = b;
		return res;
	}

	public LargeInteger times(LargeInteger x)
	{
		LargeInteger res = new LargeInteger();
		res.sign = this.sign * x.sign;
		if (res.sign == 0)
			return getZero();
		// this.len + x.len digits always hold the product; each digit of x multiplies this and is
		// added in at its own offset. For 24 * 35, [8,1] by [3,2] gives [8,4,3,0], which trims to
		// 840.
		res.initializeDigits(x.len + this.len);
		for (int i = 0; i < x.len; i++)
		{
			res.multAddTo(x.digits[i], i, this);
		}
		while (res.digits[res.len - 1] == 0)
			res.len--;
		return res;
	}

	/**
	 * Adds val * i, shifted up by offset digits, into this in place; val may be negative. It
	 * returns false if a carry runs past this.len or ends negative, and the digits are already
	 * changed in either case.
	 */
	private boolean multAddTo(int val, int offset, LargeInteger i)
	{
		int carry = 0;
		int n = 0;
		for (n = 0; n < i.len; n++)
		{
			int limit = digits[offset + n] + val * i.digits[n] + carry;
			if (limit >= maxDigit)
			{
				carry = Std.int$(limit / maxDigit);
				limit = limit % maxDigit;
			}
			else if (limit < 0)
			{
				carry = Std.int$(limit / maxDigit);
				limit = limit % maxDigit;
				// Java division and % round toward zero, so a negative digit is lifted into 0..15
				// and the carry lowered: -1 becomes digit 15 with carry -1.
				if (limit < 0)
				{
					limit = limit + maxDigit;
					carry = carry - 1;
				}
			}
			else
			{
				carry = 0;
			}
			digits[offset + n] = limit;
		}
		while (carry != 0)
		{
			if (offset + n >= this.len)
				return false;
			int lim = digits[offset + n] + carry;
			if (lim >= maxDigit)
			{
				lim -= maxDigit;
				carry = 1;
			}
			else if (lim < 0)
			{
				lim += maxDigit;
				carry = -1;
			}
			else
				carry = 0;
			digits[offset + n] = lim;
			n++;
		}
		if (carry < 0)
			return false;
		return true;
	}

	/**
	 * Square-and-multiply over exp's digit bits from low to high, ignoring exp's sign; t holds
	 * this^(2^k) for bit k. For exp 35 = [3,2], bits 0, 1 and 5 are set, so res = this * this^2 *
	 * this^32. An exponent of zero gives 1.
	 */
	public LargeInteger power(LargeInteger exp)
	{
		LargeInteger t = null;
		LargeInteger res = newLargeInteger( 1);
		for (int i = 0; i < exp.len; i++)
		{
			for (int j = 0; j < bits; j++)
			{
				if (i == 0 && j == 0)
					t = this;
				else t = t.times(t);
				boolean intBit = (exp.digits[i] & (1 << j)) != 0;
				if (intBit)
					res = res.times(t);
			}
		}
		return res;
	}

	/**
	 * Takes exp's low bit each round, halves exp with shiftRight and squares x, reducing modulo m
	 * after every product so the numbers stay near m squared; test checks that 24^35 mod 37 = 17.
	 */
	public LargeInteger powerModulo(LargeInteger exp, LargeInteger m)
	{
		LargeInteger res = newLargeInteger( 1);
		LargeInteger x = modulo(m);
		LargeInteger two = newLargeInteger( 2);
		while (exp.sign != 0)
		{
			LargeInteger parity = exp.modulo(two);
			if (parity.len == 1 && parity.digits[0] == 1)
			{
				res = res.times(x).modulo(m);
			}
			exp = exp.shiftRight(1);
			x = x.times(x).modulo(m);
		}
		return res;
	}

	public LargeInteger modulo(LargeInteger x)
	{
		// The remainder keeps the dividend's sign unless it is zero.
		LargeInteger [] t = division(x);
		return t[1];
	}

	public String toString()
	{
		return toStringWithRadix(10);
	}

	/**
	 * Throws on the first mismatch: a fixed power and modular power, products and exact quotients
	 * for every pair in -100..100, and q * n + r = m for m in 0..299 and n in 1..299.
	 */
	public static void test()
	{
		LargeInteger a = newLargeInteger(24);
		if (a.intValue() != 24)
			throw new Error("24 != " + a.toString());
		LargeInteger b = newLargeInteger(35);
		LargeInteger r = a.powerModulo(b, newLargeInteger(37));
		if (r.intValue() != 17)
			throw new Error("17 != " + a.toString());
		LargeInteger c = a.power(b);
		r = newLargeInteger2("2029520581602966642312774964747922070981914394624");
		if (!c.toString().equals(r.toString()))
			throw new Error(c.toString() + " != " + r.toString());

		Std.trace("Testing several operations... (it may take some time)");
		for (int i = -100; i <= 100; i++)
		{
			for (int j = -100; j <= 100; j++)
			{
				LargeInteger m = newLargeInteger(i);
				LargeInteger n = newLargeInteger(j);
				LargeInteger mj = m.times(n);
				LargeInteger ijexpected = newLargeInteger(i*j);
				if (!mj.toString().equals(ijexpected.toString()))
					throw new Error("Failed computation: " + i + "," + j);
				if (i == 0) continue;
				LargeInteger divm = mj.division(m)[0];
				if (!divm.toString().equals(n.toString()))
					throw new Error("Failed division: " + mj + "/" + m +  "="  + divm );
			}
		}

		for (int i = 0; i < 300; i++)
		{
			for (int j = 1; j < 300; j++)
			{
				LargeInteger m = newLargeInteger( i);
				LargeInteger n = newLargeInteger(j);
				LargeInteger [] res = m.division(n);
				LargeInteger t = res[0];
				t = t.times(n);
				t = t.add(res[1]);
				if (res[1].greatedDigitsImpl(n)>0)
					throw new Error("Error in division");
				else if (m.greatedDigitsImpl(t) != 0)
					throw new Error("Error in division");
			}
		}
	}

	/**
	 * Works digit by digit on magnitudes only and returns a non-negative value, or zero through
	 * newLargeInteger4.
	 */
	public LargeInteger and(LargeInteger x)
	{
		int [] v = new int[ Math.min(len, x.len)];
		for (int i = 0; i < v.length; i++)
		{
			v[i] = digits[i] & x.digits[i];
		}
		return LargeInteger.newLargeInteger4(v.length, v, 1);
	}

	public LargeInteger or(LargeInteger x)
	{
		int [] v = new int[ Math.max(len, x.len)];
		for (int i = 0; i < v.length; i++)
		{
			v[i] = (i < len ? digits[i] : 0) | (i < x.len ? x.digits[i] : 0);
		}
		return LargeInteger.newLargeInteger4(v.length, v, 1);
	}

	/**
	 * Compares magnitudes only, in the same way as greatedDigitsImpl.
	 */
	public int compareTo(LargeInteger x)
	{
		if (len > x.len)
			return 1;
		if (len < x.len)
			return -1;
		int i = len - 1;
		while (i >= 0)
		{
			if (digits[i] > (int)x.digits[i])
				return 1;
			if (digits[i] < (int)x.digits[i])
				return -1;
			i--;
		}
		return 0;
	}

	public int bitLength()
	{
		if (sign == 0)
			return 0;
		// For a positive value, ceil(log2(top + 1)) bits for the top digit plus 4 per lower digit:
		// 300 has top digit 1, so 1 + 8 = 9.
		return (int) Math.ceil(Math.log((sign < 0 ? (double)digits[len-1] : digits[len-1] + 1)) / Math.log(2))	+ bits * (len - 1);
	}

	public LargeInteger shiftLeft(int n)
	{
		if (n < 0)
			return this.shiftRight(-n);
		// Shifts by multiplying or dividing by 2^n built with power.
		return this.times(newLargeInteger(2).power(newLargeInteger(n)));
	}

	public LargeInteger shiftRight(int n)
	{
		if (n < 0)
			return this.shiftLeft(-n);
		return this.divide(newLargeInteger(2).power(newLargeInteger(n)));
	}

	/**
	 * Rebuilds from at most the low 8 digits (32 bits); higher digits are not read. The sign is
	 * applied last.
	 */
	public int intValue()
	{
		int res = 0;
		int i = 0;
		int max = 32;
		while (i * bits < max && i < len)
		{
			int mul = res + ( digits[i] << (i * bits));
			res = mul;
			i++;
		}
		return sign < 0 ? -res : res;
	}

	/**
	 * Reads at most the low 16 digits (64 bits) and returns the result as a double.
	 */
	public double longValue()
	{
		long res = 0L;
		int i = 0;
		int max = 64;
		while (i * bits < max && i < len)
		{
			res += ((long) digits[i] << (i * bits));
			i++;
		}
		return sign < 0 ? -res : res;
	}

	/**
	 * Repeated division by the radix yields digits from lowest to highest, each prepended as a
	 * character from '0' to '9' or from 'a' upward; 300 gives remainders 0, 0, 3 and so "300".
	 */
	public String toStringWithRadix(int radix)
	{	
		String signString = "";
		if (sign == 0)
			return "0";
		LargeInteger radixExp = newLargeInteger(radix);
		LargeInteger [] t = null;
		LargeInteger n = null;
		if (sign < 0)
		{
			signString = "-";
			n = cloneInteger();
			n.sign = 1;			
		}
		else n = this;
		String res = "";
		while (n.sign != 0)
		{
			t = n.division(radixExp);
			if (t[1].sign == 0)
				res = "0" + res;
			else 
			{
				int r = t[1].intValue();
				if (r <= 9)
					res = Std.fromCharCode(48 + r) + res;
				else res = Std.fromCharCode(97 + r - 10) + res;
			}
			n = t[0];
		}
		return signString + res;
	}

	/**
	 * Horner's rule: res = res * radix + digit for each character, where '0' to '9', 'A' to 'Z'
	 * and 'a' to 'z' map to 0 to 35.
	 */
	public static LargeInteger newLargeInteger3(String str, int radix)
	{
		int len = str.length();
		LargeInteger res = getZero();
		LargeInteger radixExp = newLargeInteger(radix);
		for (int i = 0; i < len; i++)
		{
			int charCode = Std.charCodeAt(str, i);
			LargeInteger digit = null;
			if (charCode >= 48 && charCode <= 57)
				digit = newLargeInteger(charCode - 48);
			else if (charCode >= 65 && charCode <= 90)
				digit = newLargeInteger(10 + charCode - 65);
			else if (charCode >= 97 && charCode <= 122)
				digit = newLargeInteger(10 + charCode - 97);
			res = res.times(radixExp);
			res = res.add(digit);
		}
		return res;
	}

	public static LargeInteger newLargeInteger4(int len, int [] d, int sign)
	{
		// Drops top zero digits but keeps at least one; len 3 with d = [5,0,0] becomes the single
		// digit 5. The sign is forced to 0 for a zero value.
		while (len > 1 && d[len - 1] == 0)
			len--;
		LargeInteger res = new LargeInteger();
		res.initializeDigits(len);
		res.sign = (len == 0 || (len == 1 && d[0] == 0) ? 0 : sign);
		len--;
		while (len >= 0)
		{
			res.digits[len] = d[len];
			len--;
		}
		return res;
	}

	private void initializeDigits(int len)
	{
		// Replaces any previous digits; each construction path calls this before writing digits.
		this.len = len;
		this.digits = new int[len];
		for (int i=0; i<len; i++)
		{
			this.digits[i] = 0;
		}
	}

	public static void main(String [] args)
	{
		LargeInteger.test();
	}
}
