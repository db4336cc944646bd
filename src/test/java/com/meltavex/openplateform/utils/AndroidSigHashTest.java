/*
 * Tests the apk signature tools in two ways: by running their main methods with System.out
 * redirected into a buffer and comparing the printed text, and by calling the certificate
 * collector and Base64 encoder directly. Fixtures are resolved from the test classpath to file
 * paths, and expected values are derived from the signed.cer fixture.
 */
package com.meltavex.openplateform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;

public class AndroidSigHashTest {
	// openssl sha1 -binary src/test/resources/signed.cer | openssl base64
	private static final String SIGNED_HASH = "2bihN3Ujo+SKfWhoBDUfdfiPRVc=";
	/**
	 * Expected output ends each line with the platform separator, as println writes it.
	 */
	private static final String NL = System.lineSeparator();

	private interface Main
	{
		void run(String[] args) throws Exception;
	}

	/**
	 * Swaps System.out for a UTF-8 buffer while main runs and restores it in finally, so a
	 * throwing main still leaves the original stream in place.
	 */
	private static String capture(Main main, String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try
		{
			main.run(args);
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	private static String fixture(String name) throws Exception
	{
		// Turns a classpath resource into a filesystem path, because the code under test takes
		// file names.
		return new File(AndroidSigHashTest.class.getResource("/"+name).toURI()).getPath();
	}

	@Test
	public void mainPrintsHashOfFirstCertificate() throws Exception
	{
		assertEquals("Renren android signature hash:"+SIGNED_HASH+NL, capture(AndroidSigHash::main, fixture("signed.apk")));
	}

	@Test
	public void mainWithoutArgumentPrintsUsage() throws Exception
	{
		assertEquals("usage: java -jar RenrenAndroidSigHash apkfile."+NL, capture(AndroidSigHash::main));
	}

	@Test
	public void mainOnUnsignedApkSaysNoSignature() throws Exception
	{
		assertTrue(capture(AndroidSigHash::main, fixture("unsigned.apk")).endsWith("未能获取apk签名，请检查apk是否已签名。"+NL));
	}

	@Test
	public void systemFlagChoosesWhichEntriesMustBeSigned() throws Exception
	{
		// With added.apk, the flag set to true yields certificates and false yields null; a
		// missing file yields null rather than throwing.
		assertNotNull(GetSign.collectCertificates(fixture("added.apk"), true));
		assertNull(GetSign.collectCertificates(fixture("added.apk"), false));
		assertNull(GetSign.collectCertificates("no-such.apk", true));
	}

	@Test
	public void encodeMatchesBase64ForEachPadding()
	{
		// One, two and three input bytes end in two, one and zero padding characters, covering
		// each tail case.
		for(byte[] src : new byte[][]{{(byte)0xFB}, {(byte)0xFB, 0x10}, {(byte)0xFB, 0x10, (byte)0x81}})
		{
			assertEquals(Base64.getEncoder().encodeToString(src), AndroidSigHash.encode(src));
		}
	}

	@Test
	public void getSignMainPrintsSignatureOfItsFixedPath() throws Exception
	{
		// GetSign.main takes no arguments and reads this fixed path, so the fixture is copied
		// there and deleted in finally.
		Path apk = Paths.get("e:\\renren_sso_20110623.apk");
		Files.copy(Paths.get(fixture("signed.apk")), apk);
		try
		{
			StringBuilder hex = new StringBuilder();
			for(byte b : Files.readAllBytes(Paths.get(fixture("signed.cer"))))
			{
				// Expected text is the length line followed by the certificate as lowercase hex,
				// two characters per byte, so 500 bytes gives a length of 1000.
				hex.append(String.format("%02x", b));
			}
			assertEquals("sig.length:"+hex.length()+NL+hex+NL, capture(GetSign::main));
		}
		finally
		{
			Files.delete(apk);
		}
	}
}
