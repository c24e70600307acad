/*
 * Packs ints into big-endian byte arrays and reads them back, and renders bytes as two-digit hex
 * joined by an optional separator.
 */
package top.mivano.utils;

/**
 * 字节数组工具，多字节数值一律按网络字节序（高位在前）
 */
public class ByteArrayUtil
{
	public static byte[] int2byte(int value)
	{
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int byte2int(byte[] b)
	{
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * 2字节无符号数，0..65535
	 */
	public static int byte2short(byte[] b)
	{
		// Masking with 0xFF keeps the result unsigned: FF FF, as short2byte packs 65535, reads
		// back as 65535, not -1.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	public static byte[] short2byte(int value)
	{
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	public static String toHexString(byte[] data, boolean upperCase, String separator)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < data.length; i++)
		{
			if (i > 0 && separator != null)
				sb.append(separator);
			sb.append(String.format(upperCase ? "%02X" : "%02x", data[i] & 0xFF));
		}

		return sb.toString();
	}
}
