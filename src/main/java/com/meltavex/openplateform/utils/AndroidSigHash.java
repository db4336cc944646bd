/*
 * Prints a base64-style text of the SHA-1 digest of an Android package's first signing
 * certificate. main sets GetSign's shared debug flag before calling GetSign.collectCertificates,
 * hashes the bytes of the first signature returned and passes the digest to encode, which packs it
 * six bits at a time into characters.
 */
package com.meltavex.openplateform.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * to calculate renren android app signature hash
 */
public class AndroidSigHash {
	public static void main(String[] args) throws NoSuchAlgorithmException
	{
		if(args.length < 1)
		{
			System.out.println("usage: java -jar RenrenAndroidSigHash apkfile.");
			return;
		}
		String apkFile = args[0];
		// Defaults to reading only the manifest entry's certificates; Boolean.parseBoolean turns
		// any argument other than "true" (any case) into false.
		boolean isSystem = true;
		if(args.length > 1)
		{
			isSystem = Boolean.parseBoolean(args[1]);
		}
		if(args.length > 2)
		{
			GetSign.isDebug = Boolean.parseBoolean(args[2]);
		}
		Signature[] sigs = GetSign.collectCertificates(apkFile, isSystem);
		if(sigs == null || sigs.length < 1)
		{
			System.out.println("未能获取apk签名，请检查apk是否已签名。");
			return;
		}
		if(GetSign.isDebug)
		{
			System.out.println("signature count:"+sigs.length);
			System.out.println("signature:\n"+sigs[0].toCharsString());
		}
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		// Only the first signature is hashed, even when the package has several.
		messageDigest.update(sigs[0].toByteArray());
		System.out.println("Renren android signature hash:"+encode(messageDigest.digest()));
	}
	public static String encode(byte[] src) {  
		StringBuilder sb = new StringBuilder();
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		byte temp = 0;
		int prevByteBitCount = 0;
	    int nextByteBitCount = 6;
	    // Bits, not bytes; pos counts the bits already turned into characters.
	    int byteCount = 8*src.length;
	    int useIdx = 0;
	    int pos = 0;
		while(true){
		    // States cycle every three bytes: prev 0 takes a byte's top six bits, prev 2/next 4
		    // and prev 4/next 2 join leftover low bits with the next byte's top bits, and next 0
		    // takes the last six bits, so three bytes give four characters.
		    if(prevByteBitCount > 0 && nextByteBitCount > 0){
		        temp = (byte)(((0xFF & src[useIdx])<<nextByteBitCount) | ((0xFF & src[useIdx+1])>>(8-nextByteBitCount)));
		        temp &= 0x3F;
		        prevByteBitCount = 8-nextByteBitCount;
		        nextByteBitCount = 6-prevByteBitCount;
		    }else if(prevByteBitCount == 0){
		        temp = (byte)((0xFF & src[useIdx])>>(8-nextByteBitCount));
		        prevByteBitCount = 2;
		        nextByteBitCount = 4;
		    }else if(nextByteBitCount == 0){
		        temp = (byte)(0x3F & src[useIdx]);
		        prevByteBitCount = 0;
		        nextByteBitCount = 6;
		    }
		    sb.append(alphabet.charAt(temp));
		    pos += 6;
		    useIdx = pos/8;
		    // For a 20-byte SHA-1 digest (160 bits) the loop stops after 26 characters, with pos
		    // at 156 and 4 bits left.
		    if(byteCount - pos < 6){
		        break;
		    }
		}
		if(byteCount - pos > 0){
		    temp = src[src.length-1];
		    // Those 4 leftover bits are shifted left by 2 to fill the top of a final 6-bit index,
		    // the 27th character.
		    temp = (byte)(temp <<(6-(byteCount - pos)));
		    temp &= 0x3F;
		    sb.append(alphabet.charAt(temp));
		}
		// Padding follows the bit count: 160 % 3 is 1, so the digest ends with one "=" for 28
		// characters in all.
		int paddingSize = byteCount%3;
		for(int m=0; m<paddingSize; m++){
			sb.append("=");
		}
		return sb.toString();
	} 
}
