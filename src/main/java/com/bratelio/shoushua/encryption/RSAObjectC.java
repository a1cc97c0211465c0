package com.bratelio.shoushua.encryption;

import org.bouncycastle.util.encoders.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps the session key for the payment server under its RSA public key (PKCS#1 v1.5 padding).
 */
public class RSAObjectC {

	/** The payment server's public key (X.509, Base64); its private half stays on the server. */
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtKb329oPuBIWE3E8WA6oBlQBX+oqfvQJ+PJHvDEHJMwsudD9MjnXvglUgCONMupIUyKgSECaF2keEyXrxB/76XEOpOc1NUS+nXL8gIB/9DujDUctsaMH9I3gLBZcmtEYcNJ7qVX0hmMg0RWnqp8ErHht/DPP7xQ0v+fmavgjxrdl6pYhw6TdI1KuynfZc47xDp9apPtKaTVBTRttVBMtvn93izqD7EJSTUZUCfgG6IFClb6O8cWfOkir7TLR6Utoomje8vx1Mhp6GHJ9CmCzqR/0eSCdgg+Gp567iZyNuQ+XAZ6w+9C1JMSPBO3k0sXcMKKigI7z2Bfb5GB5VRJwdwIDAQAB";

	private static RSAObjectC instance;

	private final RSAPublicKey publicKey;

	private RSAObjectC() throws Exception {
		publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY)));
	}

	public static synchronized RSAObjectC getInstance() throws Exception {
		if (instance == null) {
			instance = new RSAObjectC();
		}
		return instance;
	}

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	public byte[] encrypt(RSAPublicKey key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
