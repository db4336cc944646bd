package com.meltavex.openplateform.utils;

/**
 * The encoded bytes of one signing certificate of an apk file.
 */
public class Signature {
	private final byte[] mSignature;
	public Signature(byte[] signature)
	{
		mSignature = signature.clone();
	}
	/**
	 * The bytes as two lowercase hex digits each, in order.
	 */
	public String toCharsString()
	{
		StringBuilder sb = new StringBuilder(mSignature.length*2);
		for(byte b : mSignature)
		{
			sb.append(Character.forDigit((b>>4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
	public byte[] toByteArray()
	{
		return mSignature.clone();
	}
}
