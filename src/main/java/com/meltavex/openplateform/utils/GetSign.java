/*
 * Collects the signing certificates of an Android package file, opened as a jar, and wraps each
 * certificate's encoded bytes in a Signature. collectCertificates either takes the certificates of
 * the AndroidManifest.xml entry alone or requires every non-directory entry outside META-INF to
 * carry the same certificate set, returning null on a missing or mismatched set or on any
 * exception. loadCertificates reads an entry to its end before asking for its certificates. The
 * static isDebug flag is shared with callers and only adds console output.
 */
package com.meltavex.openplateform.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
* get system sign array(Signature) of one apk file.
*/

public class GetSign {
	/**
	 * Set by AndroidSigHash.main from its third argument; it must be set before
	 * collectCertificates runs to change that call's output.
	 */
	static boolean isDebug = false;
        /**
         * Runs the manifest-only path on a fixed package path and prints each signature's
         * char-string and its length.
         */
        public static void main(String[] args) throws Exception
        {
      		 String file ="E:\\milestione\\APK\\CMBMobileBank.apk";
      		file="e:\\renren_sso_20110623.apk";
	      		Signature[] sig = collectCertificates(file,true);
	      		for(Signature s:sig)
	      		{
	      			System.out.println("sig.length:"+s.toCharsString().length());
	      			System.out.println(s.toCharsString());
	      		}
        }
        public static Signature[] collectCertificates(String file,boolean system) {
        	try (JarFile jarFile = new JarFile(file))
        	{
	            Certificate[] localCertificates = null;
	            // One scratch buffer serves every entry read in this call, so it is allocated once
	            // rather than per entry.
	            byte[] readBuffer = new byte[8192];
	            if (!system) 
	            {
	                final Enumeration<JarEntry> entries = jarFile.entries();
	                while (entries.hasMoreElements()) 
	                {
	                    final JarEntry je = entries.nextElement();
	                    if (je.isDirectory()) 
	                    {
	                        continue;
	                    }
	                    // Skips META-INF entries, where the jar manifest and signature files live,
	                    // so only content entries are compared.
	                    if (je.getName().startsWith("META-INF/")) 
	                    {
	                        continue;
	                    }
	                    final Certificate[] localCerts =
	                        GetSign.loadCertificates(jarFile, je, readBuffer);
	                    if (localCerts == null) 
	                    {
	                        System.out.println("apk " + file
	                                + " has no certificates at entry "
	                                + je.getName() + "; ignoring!");
	                        jarFile.close();
	                        return null;
	                    }
	                    else if (localCertificates == null) 
	                    {
	                        // The first signed entry sets the reference set that every later entry
	                        // is compared with.
	                        localCertificates = localCerts;
	                    }
	                    else 
	                    {
	                        // Order-insensitive match: each reference certificate must equal one
	                        // in this entry's set and the sizes must agree; reference [A, B]
	                        // accepts [B, A] but rejects [A] or [A, B, C].
	                        for (int i=0; i<localCertificates.length; i++) 
	                        {
	                        	boolean found = false;
	                        	for (int j=0; j<localCerts.length; j++) 
	                        	{
	                        		if (localCertificates[i] != null && 
	                        				localCertificates[i].equals(localCerts[j])) {
	                        			found = true;
	                        			break;
	                        		}
	                        	}
	                        	if (!found || localCertificates.length != localCerts.length) 
	                        	{
	                        		System.out.println("apk " + file
	                        				+ " has mismatched certificates at entry "
	                        				+ je.getName() + "; ignoring!");
	                        		jarFile.close();
	                        		return null;
	                        	}
	                        }
	                    }
	                }
	            }
	            else 
	            {
	                // System mode checks only the manifest entry; a package without it yields
	                // null.
	                final JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
	                localCertificates = je != null ? GetSign.loadCertificates(jarFile, je, readBuffer) : null;
	                if (localCertificates == null) 
	                {
	                    System.out.println("apk " + file
	                            + " has no certificates at entry "
	                            + "AndroidManifest.xml; ignoring!");
	                    jarFile.close();
	                    return null;
	                }
	                if(isDebug)
	                	System.out.println("File " + file + ": entry=" + je
	                        + " certs=" + (localCertificates != null ? localCertificates.length : 0));
	                
	                
	                if (localCertificates != null && isDebug) 
	                {
	                    final int N = localCertificates.length;
	                    for (int i=0; i<N; i++) 
	                    {
	                        System.out.println("  Public key: "
	                                + localCertificates[i].getPublicKey().getEncoded() + " "
	                                + localCertificates[i].getPublicKey());
	                    }
	                }
	            }
	            jarFile.close();
	            
	            // Each certificate's encoded form becomes one Signature, in the order the jar
	            // reported the certificates.
	            Signature[] signs = localCertificates != null ? new Signature[localCertificates.length] : null;
	            if (localCertificates != null) 
	            {
	                final int N = localCertificates.length;
	                // An empty certificate array is treated like a missing one: a message is
	                // printed and null returned.
	                if (N > 0) 
	                {
	                     for(int i=0;i<N;i++)
	                    	 	signs[i] = new Signature(
	                                localCertificates[i].getEncoded());
	                     return signs;
	                } 
	                else 
	                {
	                    System.out.println("Package " + file
	                            + " has no certificates; ignoring!");
	                }
	            }
	            return null;
        	}
        	catch (Exception e)
        	{
        		// Any failure, such as a missing or unreadable file, is printed and reported to
        		// the caller as null.
        		e.printStackTrace();
        		return null;
        	}
        }
        private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
                byte[] readBuffer) 
        {
            try (InputStream is = new BufferedInputStream(jarFile.getInputStream(je)))
            {
                // We must read the stream for the JarEntry to retrieve
                // its certificates.
                // The data is discarded, and the buffer is only scratch space shared across
                // entries.
                while (is.read(readBuffer, 0, readBuffer.length) != -1) 
                {
                }
                is.close();
                // getCertificates yields null for an unsigned entry, which collectCertificates
                // treats as a rejection of the whole package.
                return je != null ? je.getCertificates() : null;
            }
            catch (IOException e) 
            {
            	// Read failures are logged and fall through to the null return, so callers see
            	// them the same as an unsigned entry.
            	e.printStackTrace();
                System.out.println("Exception reading " + je.getName() + " in "
                        + jarFile.getName());
            } 
            catch (RuntimeException e) 
            {
            	e.printStackTrace();
                System.out.println("Exception reading " + je.getName() + " in "
                        + jarFile.getName());
            }
            return null;
        }
}
