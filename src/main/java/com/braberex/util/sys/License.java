/*
 * Decodes a product key into a product ID, a license ID and two day counts, checks them against
 * the allowed product IDs and the clock, and reports the result as booleans, description text or
 * an HTML banner. init builds the process-wide singleton that every static query reads, so it must
 * run before isLicensed, getDescription or getHTMLMessage. A key is base-36 text whose number is
 * block-wise decrypted with publicKey and modulus and then split by fixed bit widths;
 * generateLicense runs the same steps in reverse with a private key. Some keys also trigger a SOAP
 * request whose reply comes back through the HttpConnectionListener callbacks. The static current
 * field lets test move the clock forward through the expiry and grace windows.
 */
package com.braberex.util.sys;

import com.braberex.std.Date;
import com.braberex.std.Std;
import com.braberex.std.StringTools;

/**
 * Class designed to store product key information, validate it and get information related with it.
 * 
 *
 */
public class License implements HttpConnectionListener {
	public static final String VALIDATION_URL = "http://licensing.example/management-services/DesktopValidateBean";

	/**
	 * Exponent that decrypt applies to each key block; paired with modulus, it recovers what
	 * encrypt produced with privateKey.
	 */
	private static com.braberex.util.math.LargeInteger publicKey = com.braberex.util.math.LargeInteger.newLargeInteger2("94923982772235169196990629376208211687");
	
	/**
	 * Modulus for both directions; its bit length sets the block and slot sizes used by encrypt
	 * and decrypt.
	 */
	private static com.braberex.util.math.LargeInteger modulus = com.braberex.util.math.LargeInteger.newLargeInteger2("174500761948445742474813102340378774391");
	
	private static com.braberex.util.math.LargeInteger one = com.braberex.util.math.LargeInteger.newLargeInteger(1);
	
	/**
	 * Clock override in milliseconds, read by currentTimeMillis; zero means the real time is used.
	 */
	private static double current = 0;
	
    /**
     * Set only by generateLicense and test, before they pack and encrypt a key.
     */
    private static com.braberex.util.math.LargeInteger privateKey;
    private static final String CONTACT = "<br />" + "Contact support@licensing.example to get a valid product key.";
    private static final String CONTACT_OK = "Contact support@licensing.example.";
	
	/**
	 * Product IDs whose keys always go through webValidate after decoding, whatever
	 * webValidateDate holds.
	 */
	private static int[] WEB_VALIDATION_PRODUCT_IDS = {4, 7, 9};
	
	/**
	 * Set when init got an empty or placeholder key; computeDescription reports it before every
	 * other check except the -4 web status.
	 */
	private boolean missingProductKey = false;
	
	/**
	 * Created by init and null until then, so the static queries need init to have run first.
	 */
	private static License licenseSingleton;
	
	/**
	 * Decoded from the bits above the license ID and compared against allowedProductIDs.
	 */
	private com.braberex.util.math.LargeInteger productID;
	/**
	 * The 63-bit field below the product ID, shown as the license id or reference in messages.
	 */
	private com.braberex.util.math.LargeInteger licenseID;
	
	/**
	 * Day count since BASE_DATE at which the license expires; zero means it never expires.
	 */
	private int expireDate;
	/**
	 * Day count after which a decoded key needs web validation; zero never triggers it on its own.
	 */
	private int webValidateDate;
	/**
	 * Zero or positive passes isWebValid; negative values fail it, and -4 is described as a failed
	 * connection.
	 */
	private int webValid;
	
	private String info;
	
	/**
	 * Replaced on every init call; isProductIdValid searches it.
	 */
	private int[] allowedProductIDs;
	/**
	 * Last key given to init, used by onlyOnce to avoid decoding the same key twice.
	 */
	private String productKey;

	// Base date of the encoded day counts, in milliseconds
	private static final double BASE_DATE = 1.177970400921E12;
	
	/**
	 * Milliseconds per day; day counts become times as BASE_DATE + days * DAY.
	 */
	private static final double DAY = 24.0 * 3600 * 1000;

	private static final int PRODUCT_BITS = 32;

	/**
	 * Width of the license ID field; the product ID takes every bit above the three lower fields.
	 */
	private static final int LICENSE_BITS = 31 + 32;

	/**
	 * Together with WEB_VALIDATE_DATE_BITS, limits each day count to 0..65535.
	 */
	private static final int EXPIRE_DATE_BITS = 16;

	private static final int WEB_VALIDATE_DATE_BITS = 16;
	
	private static final boolean IGNORE_WEB_VALIDATION_FAILURES = true;

	/**
	 * 
	 * Check if the query license is still valid. Return true if the license is still valid. Last grace period results assumed as invalid. 
	 * @return boolean License is valid or not valid.
	 */
	public static boolean isLicensed() 
	{
		// True only when the product ID is allowed, the expiry has not passed and the web status
		// is not negative, so either grace period counts as unlicensed.
		return getLicense().computeLicensed();
	}

	/**
	 *  Check if the query license is on the first grace period.
	 * @return boolean License is valid or not valid.
	 */
	public static boolean isGracePeriod1() 
	{
		License license = getLicense();
		// Grace 1 runs from the expiry day up to, but not including, 61 days after it; a key with
		// expireDate zero never enters it.
		return 
			   license.isProductIdValid() &&
		       computeGracePeriodImpl1(license.expireDate) && 
		       license.isWebValid();
	}

	/**
	 *  Check if the query license is on the second grace period.
	 * @return boolean License is valid or not valid.
	 */
	public static boolean isGracePeriod2() 
	{
		License license = getLicense();
		// Grace 2 covers day 61 up to, but not including, day 91 after expiry, and is excluded
		// whenever grace 1 holds.
		return 
			   license.isProductIdValid() &&
		       computeGracePeriodImpl2(license.expireDate) && 
		       license.isWebValid();
	}

	public static String getEndOfGrace() 
	{
		License license = getLicense();
		// End of the second grace window: expiry plus 91 days, computed in milliseconds and
		// formatted through Date.
		return com.braberex.std.Date.fromTime(getExpireDate(license.expireDate) + DAY * getGracePeriodDay2()).toString(); 
	}

	public static void init(String productKey, String info, int[] allowedProductIDs) 
	{
		// Lazily create the singleton; later calls reuse it and only overwrite its fields.
		if (licenseSingleton == null) {
			licenseSingleton = new License(); 
		}
		// Allowed IDs are replaced even when the key is unchanged, so a new list takes effect
		// without decoding again.
		licenseSingleton.allowedProductIDs = allowedProductIDs;
		// Validate product key only if it was not validated before with the same product key
		if (productKey != null && licenseSingleton.onlyOnce(productKey)) {
			// Any error while decoding is swallowed, leaving the fields as far as the failed
			// decode got.
			try {
				licenseSingleton.setProductKeyString(productKey, info);
			} catch (Throwable e) {
			}
		}
	}

	public static void setInfo(String info)
	{
		if (licenseSingleton != null) {
			licenseSingleton.info = info;
		}
	}

	/**
	 * Records productKey on every call and returns true only when none was stored or it differs
	 * from the previous one; init("A") followed by init("A") decodes once.
	 */
	private boolean onlyOnce(String productKey)
	{
		boolean result = false;
		if (this.productKey == null || !this.productKey.equals(productKey)) {
			result = true;
		}
		this.productKey = productKey;
		return result;
	}

	public static License getLicense() 
	{
		return licenseSingleton;
	}

	/**
	 * A fresh instance has no product ID, so isProductIdValid fails until a key is set; its zero
	 * day counts and zero web status otherwise count as non-expiring and passing.
	 */
	public License()
	{
		productID = null;
		licenseID = null;
		expireDate = 0;
		webValidateDate = 0;
		webValid = 0;
		info = null;
		
		allowedProductIDs = null;
	}

    /**
     * Splits plainText into blocks of n.bitLength()-1 bits, so each block is below n, raises each
     * block to privateKey modulo n, and stores it in an n.bitLength()-bit slot. For an 8-bit n the
     * mask is 127: a 10-bit value yields its low 7 bits encrypted into bits 0-7 and its top 3 bits
     * encrypted into bits 8-15.
     */
    private com.braberex.util.math.LargeInteger encrypt(com.braberex.util.math.LargeInteger plainText, com.braberex.util.math.LargeInteger privateKey, com.braberex.util.math.LargeInteger n) {
        // Divide plainText into blocks
        com.braberex.util.math.LargeInteger cipherText = com.braberex.util.math.LargeInteger.newLargeInteger(0);
        int blockNumber = 0;
        com.braberex.util.math.LargeInteger mask = com.braberex.util.math.LargeInteger.newLargeInteger(2).power(com.braberex.util.math.LargeInteger.newLargeInteger(n.bitLength() - 1)).sub(one);
        // Encrypt blocks
        while (plainText.compareTo(mask) == 1)
            // While plainText bigger than mask
        {
            com.braberex.util.math.LargeInteger partialRes = plainText.and(mask).powerModulo(privateKey, n);
            // Mask the current block and calculate its partial result.
            partialRes = partialRes.shiftLeft(blockNumber * n.bitLength());
            // Shift partial result depending on block offset
            cipherText = cipherText.or(partialRes);
            // Update cipherText with result
            plainText = plainText.shiftRight(n.bitLength() - 1);
            // shift and continue to next block
            blockNumber++;
        }
        // Last block
        cipherText = cipherText.or(plainText.powerModulo(privateKey, n).shiftLeft(blockNumber * n.bitLength()));
        return cipherText;
    }

    /**
     * Inverse of encrypt: reads n.bitLength()-bit cipher slots, raises each to publicKey modulo n,
     * and places the results at n.bitLength()-1-bit offsets. The remaining top slot is handled
     * after the loop, so a zero input still yields one block.
     */
    private com.braberex.util.math.LargeInteger decrypt(com.braberex.util.math.LargeInteger cipherText, com.braberex.util.math.LargeInteger publicKey, com.braberex.util.math.LargeInteger n) {
        // Divide cipherText into blocks
        com.braberex.util.math.LargeInteger plainText = com.braberex.util.math.LargeInteger.newLargeInteger(0);
        int blockNumber = 0;
        com.braberex.util.math.LargeInteger mask = com.braberex.util.math.LargeInteger.newLargeInteger(2).power(com.braberex.util.math.LargeInteger.newLargeInteger(n.bitLength())).sub(one);
        // Decrypt blocks
        while (cipherText.compareTo(mask) == 1)
            // While cipherText bigger than mask
        {
            com.braberex.util.math.LargeInteger partialRes = cipherText.and(mask).powerModulo(publicKey, n);
            partialRes = partialRes.shiftLeft(blockNumber * (n.bitLength() - 1));
            // Update plainText
            plainText = plainText.or(partialRes);
            // continue next block
            cipherText = cipherText.shiftRight(n.bitLength());
            blockNumber++;
        }
        plainText = plainText.or(cipherText.powerModulo(publicKey, n).shiftLeft(blockNumber * (n.bitLength() - 1)));
        return plainText;
    }

    /**
     * Reverses largeInteger2ProductKey: it drops the dashes, trims the text and parses the rest as
     * base 36.
     */
    private com.braberex.util.math.LargeInteger productKey2LargeInteger(String productKey) {
        productKey = StringTools.replace(productKey, "-", "");
        return com.braberex.util.math.LargeInteger.newLargeInteger3(StringTools.trim(productKey), 36);
    }

    /**
     * Pads on the left with zeros to 25 base-36 digits; a value that needs more digits is neither
     * padded nor cut.
     */
    public String largeInteger2ProductKey(com.braberex.util.math.LargeInteger num) {
        String res = num.toStringWithRadix(36);
        int padding = 25 - res.length();
        for (int k = 0; k < padding; k++) {
            res = "0" + res;
        }
        return res.toUpperCase();
        
    }

    /**
     * Packs the fields from high to low as productID, licenseID (63 bits), expireDate (16) and
     * webValidateDate (16), then encrypts the result and formats it as five dash-separated groups
     * of five. For example, expireDate 3 and webValidateDate 1 give low 32 bits of 0x00030001.
     * privateKey must be set first.
     */
    private String getProductKeyString() 
	{
		com.braberex.util.math.LargeInteger A = com.braberex.util.math.LargeInteger.newLargeInteger(0);
		
		A = A.add(com.braberex.util.math.LargeInteger.newLargeInteger2("" + productID.toString()));
		A = A.shiftLeft(LICENSE_BITS);
		A = A.add(com.braberex.util.math.LargeInteger.newLargeInteger2("" + licenseID.toString()));
		A = A.shiftLeft(EXPIRE_DATE_BITS);
		A = A.add(com.braberex.util.math.LargeInteger.newLargeInteger2("" + expireDate));
		A = A.shiftLeft(WEB_VALIDATE_DATE_BITS);
		A = A.add(com.braberex.util.math.LargeInteger.newLargeInteger2("" + webValidateDate));
		A = this.encrypt(A, privateKey, modulus);
		String key = this.largeInteger2ProductKey(A);
		String result = Std.substr(key, 0, 5) + "-" + Std.substr(key, 5, 5) + "-" + Std.substr(key, 10, 5) + "-" + Std.substr(key, 15, 5) + "-" + Std.substr(key, 20, 5);
		return result;
	}    
	
	private void setProductKeyString(String productKeyString, String info) 
	{
		this.info = info;
		
		// An empty key or the all-X placeholder counts as missing: both IDs become zero, so
		// isProductIdValid fails unless 0 is in allowedProductIDs.
		if (productKeyString == null || productKeyString.length() == 0 || productKeyString.equals("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX")) {
			// No product key
			this.webValidate(productKeyString);
			this.missingProductKey = true;
			this.productID = com.braberex.util.math.LargeInteger.getZero();
			this.licenseID = com.braberex.util.math.LargeInteger.getZero();
		} else {
			// Validate using signature
			
			com.braberex.util.math.LargeInteger A = this.productKey2LargeInteger(productKeyString);
			// Fields come off the low end in reverse packing order: modulo 2^16 takes
			// webValidateDate and division drops it, and the same is repeated up to the product
			// ID.
			A = this.decrypt(A, publicKey, modulus);
			
			com.braberex.util.math.LargeInteger mask = com.braberex.util.math.LargeInteger.newLargeInteger(1);

			mask = mask.shiftLeft(WEB_VALIDATE_DATE_BITS);
			
			webValidateDate = A.modulo(mask).intValue();
			
			A = A.divide(mask);
			
			mask = com.braberex.util.math.LargeInteger.newLargeInteger(1);
			mask = mask.shiftLeft(EXPIRE_DATE_BITS);
			expireDate = A.modulo(mask).intValue(); 
			
			A = A.divide(mask);

			mask = com.braberex.util.math.LargeInteger.newLargeInteger(1);
			mask = mask.shiftLeft(LICENSE_BITS);
			
			licenseID = A.modulo(mask);
			
			// Whatever remains above the license ID is the product ID, with no width limit.
			productID = A.divide(mask);
			
			// The request is skipped only for products outside the list whose webValidateDate is
			// zero or not yet reached; otherwise the request is sent and webValid keeps its
			// current value here.
			if (!needsWebValidation() && !computeExpired(webValidateDate)) {
				this.webValid = 0;
			} else {
				this.webValidate(productKeyString);
			}
			this.missingProductKey = false;
		}
	}
	
	/**
	 * Linear search of WEB_VALIDATION_PRODUCT_IDS by value.
	 */
	private boolean needsWebValidation()
	{
		int i;
		
		for (i = WEB_VALIDATION_PRODUCT_IDS.length - 1; i >= 0; i--) {
			if (this.productID.compareTo(com.braberex.util.math.LargeInteger.newLargeInteger(WEB_VALIDATION_PRODUCT_IDS[i])) == 0) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean computeLicensed() 
	{
		return isProductIdValid() && !isExpired() && isWebValid();
	}
	
	/**
	 * True if current date is past out the expired date (which indicates when the product ends to work).
	 * @return boolean
	 */
	public boolean isExpired()
	{
		return computeExpired(expireDate);
	}
		
	/**
	 * True if the product ID is valid.
	 * @return boolean
	 */
	public boolean isProductIdValid()
	{
		int i;
		
		// Null before any key is decoded, which counts as invalid; allowedProductIDs must already
		// be set by init when this runs.
		if (this.productID == null) return false;
		
		// Check expected productIDs
		for (i = allowedProductIDs.length - 1; i >= 0; i--) {
			if (this.productID.compareTo(com.braberex.util.math.LargeInteger.newLargeInteger(allowedProductIDs[i])) == 0) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isWebValid()
	{
		return this.webValid >= 0;
	}
	
	/**
	 * Returns a message with the description of the license. 
	 */
	public static String getDescription()
	{
		return getLicense().computeDescription();
	}
	
	/**
	 * Zero is the never-expires marker; any other count is expired from BASE_DATE plus that many
	 * days onward.
	 */
	private static boolean computeExpired(int value)
	{
		if (value == 0) return false;
		else return testDate(value, 0);
	}

	/**
	 * Returns true once now reaches BASE_DATE + (date + ndays) days; for example, date 10 with
	 * ndays 61 turns true at BASE_DATE + 71 days.
	 */
	private static boolean testDate(double date, int ndays)
	{
		double d_barrier = BASE_DATE + date * DAY + ndays * DAY;
		double d_now = currentTimeMillis();
		return d_barrier <= d_now ? true : false;
	}
	
	private static boolean computeGracePeriodImpl1(int value)
	{
		if (!computeExpired(value)) {
			return false;
		} else {
			return !testDate(value, getGracePeriodDay1());
		}
	}

	/**
	 * Excluding grace 1 here means at most one of the two windows holds at any time.
	 */
	private static boolean computeGracePeriodImpl2(int value) {
		if (!computeExpired(value)) {
			return false;
		}
		else if (computeGracePeriodImpl1(value)) {
			return false;
		}
		else {
			return !testDate(value, getGracePeriodDay2());
		}
	}

	private static double getExpireDate(int value) {
		double date = BASE_DATE + value * DAY;
		return date;
	}

	/**
	 * Returns a string with the date on which the license expires.
	 * @return the expiration date as a string.
	 */
	public String getExpireDateAsString() {
		// Day arithmetic goes through Calendar.addDays rather than the DAY multiplication that
		// getEndOfGrace uses.
		com.braberex.system.Calendar c = new com.braberex.system.Calendar(BASE_DATE);
		c.addDays(expireDate);
		return com.braberex.std.Date.fromTime(c.getTimeInMillis()).toString();
	}

	/**
     * Returns the date prior to when the system will contacts the web service.
     * @return the web validation date as a string.
     */    
	public String getWebValidateDateAsString() {
		com.braberex.system.Calendar c = new com.braberex.system.Calendar(BASE_DATE);
		c.addDays(webValidateDate);
		return com.braberex.std.Date.fromTime(c.getTimeInMillis()).toString();
	}
	
	/**
	 * Truncates toward zero: a timestamp 2.5 days after BASE_DATE gives 2, and a time less than a
	 * day before it gives 0, the never-expires value.
	 */
	public static int timestampToInt(double timestamp) {
		return (int) ((timestamp - BASE_DATE) / DAY);
	}
	
	public static int dateAsStringToInt(String date) {
		return timestampToInt(Date.fromString(date).getTime());
	}

	/**
	 * Checks run in priority order: web status -4, missing key, product ID, grace 1, grace 2,
	 * expired, dated, non-expiring. A missing key with status -4 therefore reports the connection.
	 * The grace checks call the static methods, so they read the singleton.
	 */
	private String computeDescription()
	{
		if (this.webValid == -4) {
			// No Internet connection
			return "It is not possible to connect to licensing.example to validate license.";
		} else if (this.missingProductKey) {
			return "Missing product key!" + "<br>" + "Please, get a product key and write it in the web.xml. " + CONTACT;
		} else if (!this.isProductIdValid()) {
			return "The product key is invalid. " + "License id=" + licenseID.toString() + ". " + CONTACT;
		} else {
			String expireDateStr = getExpireDateAsString(); 
			if (isGracePeriod1()) {
				return "This software will stop working on " + getEndOfGrace() + ". " + "The license expired on " + expireDateStr + ". " + "License id=" + licenseID.toString() + ". " + CONTACT;
			} else if (isGracePeriod2()) {
				return "This software will stop working on " + getEndOfGrace() + ". " + "The license expired on " + expireDateStr + ". " + "License id=" + licenseID.toString() + ". ".toString() + " " + CONTACT;
			} else if (this.isExpired()) {
				return "This software has stopped working because the license expired on " + expireDateStr + ". " + "License id=" + licenseID.toString() + ". " + CONTACT;
			} else if (expireDate > 0) {
				return "The license will expire on " + expireDateStr + ". " + "License id=" + licenseID.toString() + ". " + CONTACT_OK;
			} else {
				return "The license of this product does not expire. " + "License id=" + licenseID.toString() + ". " + CONTACT_OK;
			}	
		}
	}
	
	/**
	 * Grace 1 shows no banner at all, grace 2 a plain notice, and any other unlicensed state the
	 * red banner; a licensed product also gets an empty string.
	 */
	public static String getHTMLMessage() 
	{
		if (isGracePeriod1()) {
			return "";

		} else if (isGracePeriod2()) {
			return "<p>Your license has expired. You have a grace period that will end on " + getEndOfGrace() + ". " + CONTACT + "</p>";

		} else if (!isLicensed()) {
			String html = "<p style='padding:2px;background:red;color:yellow'>This product has an invalid license! " + CONTACT;
			// The reference is added only for a non-zero license ID, so a missing key, whose ID is
			// zero, shows none.
			if (getLicense().licenseID != null && getLicense().licenseID.compareTo(com.braberex.util.math.LargeInteger.getZero()) != 0) html = html + " " + "Reference: " + getLicense().licenseID.toString() + "";
			html = html + "</p>";
			return html;
		}
		
		return "";
	}	
	
	/**
	 * Replaces only the first occurrence, and returns text unchanged when what is absent.
	 */
	private String replaceFirst(String text, String what, String by)
	{
		int index = text.indexOf(what);
		if (index < 0) return text;
		return Std.substr(text, 0, index) + by + Std.substr(text, index + what.length());
	}

	// Escapes XML special characters of a value placed in the request body
	private static String xmlEscape(String text)
	{
		if (text == null) return null;
		// Ampersands are escaped first so that the entities added by the later replacements are
		// not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void webValidate(String productKeyString) 
	{
		// SOAP envelope with two placeholders, filled below with the dash-free key and the info
		// text.
		String parameters = "" + 
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:jaws=\"http://validation.licensing.example/jaws\">\n" + 
			"   <soapenv:Header/>\n" + 
			"   <soapenv:Body>\n" + 
			"      <jaws:validation2>\n" + 
			"         <jaws:String_1>${param1}</jaws:String_1>\n" + 
			"         <jaws:String_2>${param2}</jaws:String_2>\n" + 
			"      </jaws:validation2>\n" + 
			"   </soapenv:Body>\n" + 
			"</soapenv:Envelope>";
		
		productKeyString = StringTools.trim(StringTools.replace(productKeyString, "-", ""));
		parameters = replaceFirst(parameters, "${param1}", xmlEscape(productKeyString));
		parameters = replaceFirst(parameters, "${param2}", xmlEscape(info));
		
		// This instance is passed as the listener, so the reply arrives through onHTTPData,
		// onHTTPError and onHTTPStatus.
		HttpConnection conn = new HttpConnection(VALIDATION_URL, null, this);
		conn.setHeader("Content-Type", "text/xml; charset=utf-8");
		conn.setPostData(parameters);
		conn.request(true);
	}
	
	private static int getGracePeriodDay1()
	{
		// 61 days after expiry, the end of grace 1.
		return 31 + 30;
	}

	private static int getGracePeriodDay2()
	{
		// 91 days after expiry; grace 2 ends here, and getEndOfGrace reports this day.
		return 31 + 30 + 30;
	}

	/**
	 * Stores privateKey in the shared static field, then packs the given values; expireDate and
	 * webValidateDate must fit in 16 bits or they spill into the higher fields.
	 */
	public static String generateLicense(String privateKey, int licenseID, int productID, int expireDate, int webValidateDate)
	{
	
		License.privateKey = com.braberex.util.math.LargeInteger.newLargeInteger2(privateKey);
		
		License license1 = new License();
		
		license1.licenseID = com.braberex.util.math.LargeInteger.newLargeInteger(licenseID);
		license1.productID = com.braberex.util.math.LargeInteger.newLargeInteger(productID);
		license1.expireDate = expireDate;
		license1.webValidateDate = webValidateDate;
		
		return license1.getProductKeyString();

	}
    
    /**
     * Self-check that encodes keys, feeds them to init and moves current through the expiry
     * windows, throwing Error on the first mismatch. It replaces the singleton's key and the
     * static clock override as it runs.
     */
    public static void test(String productPrivateKey)
	{

	    License.privateKey = com.braberex.util.math.LargeInteger.newLargeInteger2(productPrivateKey);

		License license1 = new License();
		
		license1.licenseID = com.braberex.util.math.LargeInteger.newLargeInteger(100);
		license1.productID = com.braberex.util.math.LargeInteger.newLargeInteger(4);
		license1.expireDate = 0;
		license1.webValid = 0;
		
		String productKeyString1 = license1.getProductKeyString();
		Std.trace("No expires: " + productKeyString1);
		// Product 4 is in WEB_VALIDATION_PRODUCT_IDS, so this also sends a web validation request.
		License.init(productKeyString1, "test", new int[] {4, 5});
		
		License license1Validated = License.getLicense();
		checkAssertLargeInteger(license1.licenseID, license1Validated.licenseID);
		checkAssertLargeInteger(license1.productID, license1Validated.productID);
		checkAssertDouble(license1.expireDate, license1Validated.expireDate);
		checkAssertDouble(license1.webValid, license1Validated.webValid);
		
		// Test all methods
		checkAssertBoolean(License.isLicensed(), true);
		checkAssertBoolean(License.isGracePeriod1(), false);
		checkAssertBoolean(License.isGracePeriod2(), false);
		checkAssertContains(License.getDescription(), "does not expire");
		checkAssertString(License.getHTMLMessage(), "");
		
		double now = Date.now().getTime();

		// With no expiry date, moving 700 days ahead changes nothing.
		current = now + 700 * DAY;		
		checkAssertBoolean(License.isLicensed(), true);
		checkAssertBoolean(License.isGracePeriod1(), false);
		checkAssertBoolean(License.isGracePeriod2(), false);
		checkAssertContains(License.getDescription(), "does not expire");
		
		// Check when it expires
		
		license1.licenseID = com.braberex.util.math.LargeInteger.newLargeInteger(100);
		license1.productID = com.braberex.util.math.LargeInteger.newLargeInteger(4);
		// The expiry day is tomorrow by the real clock.
		license1.expireDate = (int) ((now - BASE_DATE) / DAY) + 1;
		
		license1.webValid = 0;
		
		String productKeyString2 = license1.getProductKeyString();
		Std.trace("Expire tomorrow: " +  productKeyString2);
		// The key differs from the first one, so init decodes it again.
		License.init(productKeyString2, "test", new int[] {4, 5});
		
		current = 0;
		checkAssertBoolean(License.isLicensed(), true);
		checkAssertBoolean(License.isGracePeriod1(), false);
		checkAssertBoolean(License.isGracePeriod2(), false);
		checkAssertContains(License.getDescription(), "will expire");
		checkAssertString(License.getHTMLMessage(), "");
		
		// 40 days ahead is 39 days past expiry, inside grace 1 (under 61).
		current = now + 40 * DAY; 
		checkAssertBoolean(License.isLicensed(), false);
		checkAssertBoolean(License.isGracePeriod1(), true);
		checkAssertBoolean(License.isGracePeriod2(), false);
		checkAssertContains(License.getDescription(), "license expired");
		checkAssertString(License.getHTMLMessage(), "");

		// 69 days past expiry: beyond grace 1 and inside grace 2 (under 91).
		current = now + 70 * DAY; 
		checkAssertBoolean(License.isLicensed(), false);
		checkAssertBoolean(License.isGracePeriod1(), false);
		checkAssertBoolean(License.isGracePeriod2(), true);
		checkAssertContains(License.getDescription(), "license expired");
		checkAssertContains(License.getHTMLMessage(), "has expired");

		// 99 days past expiry: past both windows, so the red banner shows.
		current = now + 100 * DAY; 
		checkAssertBoolean(License.isLicensed(), false);
		checkAssertBoolean(License.isGracePeriod1(), false);
		checkAssertBoolean(License.isGracePeriod2(), false);
		checkAssertContains(License.getDescription(), "license expired");
		checkAssertContains(License.getHTMLMessage(), "background:red");

		// Generate test keys
		current = 0;
		
		
		// Measured on the real clock, these keys fall in grace 1, in grace 2 and after both
		// windows; they are only traced, not asserted.
		license1.expireDate = timestampToInt(now) - 30 - 30;
		String productKeyString3 = license1.getProductKeyString();
		Std.trace("Expired 60 days ago: " + productKeyString3);
		
		license1.expireDate = timestampToInt(now) - 30 - 35;
		String productKeyString4 = license1.getProductKeyString();
		Std.trace("Expired 65 days ago: " + productKeyString4);
		
		license1.expireDate = timestampToInt(now) - 30 - 65;
		String productKeyString5 = license1.getProductKeyString();
		Std.trace("Expired 95 days ago: " + productKeyString5);
		
	}
	
	/* HTTPConnectionListener methods */

	@Override
	public void onHTTPData(String data, String handle)
	{
		// Get connection response
		String result = data;
		int startPos = result.indexOf("<result>");
		int endPos = result.indexOf("</result>");
		// The 8-character <result> tag is skipped so that the text up to </result> is taken.
		result = Std.substr(result, startPos + 8, endPos - (startPos + 8));		
	}
	
	@Override
	public void onHTTPError(String message, String handle)
	{
	}

	@Override
	public void onHTTPStatus(int status, String handle)
	{
	}
	
	
	/* Current time, which tests can override through current */
	
	private static double currentTimeMillis() {
		double result;
		// Zero in current means the real time from Date.now().
		if (current != 0) {
			result = current;
		} else {
			result = Date.now().getTime();
		}
		return result;
	}
	
	public static void checkAssertLargeInteger(com.braberex.util.math.LargeInteger expected, com.braberex.util.math.LargeInteger actual)
	{
		// Each checkAssert helper throws java.lang.Error on a mismatch, so the failure ends the
		// test run.
		if (expected.compareTo(actual) != 0) throw new java.lang.Error("Different: " + expected + "!=" + actual);
	}

	public static void checkAssertDouble(double expected, double actual)
	{
		if (expected != actual) throw new java.lang.Error("Different: " + expected + "!=" + actual);
	}

	public static void checkAssertBoolean(boolean expected, boolean actual)
	{
		if (expected != actual) throw new java.lang.Error("Different: " + expected + "!=" + actual);
	}
	
	public static void checkAssertString(String expected, String actual)
	{
		if (!expected.equals(actual)) throw new java.lang.Error("Different: " + expected + "!=" + actual);
	}
	
	public static void checkAssertContains(String text, String not)
	{
		Std.trace(text);
		// The text is traced first so the output shows it even when the check passes; the second
		// argument is the required substring.
		if (text.indexOf(not) < 0) throw new java.lang.Error(text + " does not contain " + not);
	}
	
	public com.braberex.util.math.LargeInteger getLicenseId() {
		return licenseID;
	}
	
	public com.braberex.util.math.LargeInteger getProductId() {
		return productID;
	}
}
