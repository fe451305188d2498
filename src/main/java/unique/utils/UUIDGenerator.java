package unique.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Builds 32-character hex IDs from three 8-digit parts: the low clock bits, then host address plus
 * instance hash, then a random int.
 */
public class UUIDGenerator
{
	private Random rand;
	private SecureRandom secureRand;
	private String midValue; // host address plus this instance's identity hash code

	/** Instantiate the UUID generator. */
	public UUIDGenerator (boolean secure)
	{
		try
		{
			// get host address information + this instance's identity hash code
			InetAddress inet = InetAddress.getLocalHost();
			byte[] bytes = inet.getAddress();
			String hexInetAddress = hexFormat(getInt(bytes), 8);
			String thisHashCode = hexFormat(System.identityHashCode(this), 8);
			// Fixed for the life of the instance: 16 hex digits, 8 for the address and 8 for the
			// hash.
			midValue = (hexInetAddress + thisHashCode);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			// without a host address its 8 digits are zeros
			midValue = (hexFormat(0, 8) + hexFormat(System.identityHashCode(this), 8));
		}
			
		// Select the correct generator
		if (secure)
		{
			secureRand = new SecureRandom();
			secureRand.nextInt(); // force the secure generator to seed itself
		}
		else
			rand = new Random();
	}

	/** The main UUID generating method */
	public String getUUID ()
	{
		// 1st component of UUID is system clock, for rough time stamping
		long timeNow = System.currentTimeMillis();
		int timeLow = (int)timeNow & 0xFFFFFFFF;
	
		// use a random number generator to help uniqueness
		int node;
		// Exactly one of the two generators is created, chosen by the constructor flag.
		if (rand == null)
			node = secureRand.nextInt();
		else
			node = rand.nextInt();

		// For example, time bits 0x0000ABCD give "0000ABCD" as the first 8 characters, before the
		// 16-character midValue.
		return (hexFormat(timeLow,8) + midValue + hexFormat(node,8));
	}

	/** simple hex formatting method */
	public String hexFormat (int nInt, int nLength)
	{
		String strHex = Integer.toHexString(nInt).toUpperCase();
		// Pads short values only. A negative int already yields 8 digits, and longer strings are
		// never cut.
		while (strHex.length() < nLength)
			strHex = "0"+strHex;
		return strHex;
	}

	/** gets an int from 4 bytes - java does not allow primitive casting from byte[] to int */
	public int getInt (byte[] bytes)
	{
		int n = 0;
		for (int i=0;i<bytes.length;i++)
		{
			// Each byte is masked so its sign bit does not spread. For example, {192,168,1,10}
			// gives 0xC0A8010A. With more than four bytes, only the last four survive the shifts.
			n = (n << 8) | (bytes[i] & 0xFF);
		}
		return n;
	}
}
