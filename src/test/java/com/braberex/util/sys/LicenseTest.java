package com.braberex.util.sys;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LicenseTest
{
	@Test
	public void refusesAKeyItCannotVerify()
	{
		// A made-up key: its signature does not decode to an allowed product, and it needs no web
		// validation, so nothing is sent.
		License.init("AAAAA-BBBBB-CCCCC-DDDDD-EEEEE", "test", new int[] { 1, 2, 3 });
		assertFalse(License.isLicensed());
	}
}
