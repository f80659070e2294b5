/*
 * Wraps RSA operations from the Java crypto API around encoded key bytes: building a cipher or
 * signature object, encrypting and decrypting in one call or in blocks, signing and verifying with
 * SHA256withRSA, generating 1024-bit key pairs, and Base64 conversion without line wrapping.
 * Public keys are read as X.509 and private keys as PKCS#8, the same encodings the key getters
 * return, so generated keys can be fed back in. The byte-array methods pass their input to one
 * doFinal call. The Base64 String methods decode the key and data, cut the data into blocks sized
 * from the key length, and join the results. A shared KeyFactory and KeyPairGenerator are built
 * once when the class loads.
 */
package com.valsalio.didi.utils;

import android.util.Base64;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

	public static final String KEY_ALGORITHM = "RSA";
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

	private static final int KEY_LEANGTH = 1024;
	/**
	 * PKCS#1 v1.5 padding takes 11 bytes of each block, so a 1024-bit key carries 1024 / 8 - 11 =
	 * 117 bytes of plaintext per block.
	 */
	private static final int MAX_ENCRYPT_BLOCK = KEY_LEANGTH / 8 - 11;
	/**
	 * Each ciphertext block from a 1024-bit key is 1024 / 8 = 128 bytes, so decryption reads the
	 * input in 128-byte steps.
	 */
	private static final int MAX_DECRYPT_BLOCK = KEY_LEANGTH / 8;

	/**
	 * Built when the class loads and shared by every key-parsing call; it is null if the RSA
	 * provider lookup threw.
	 */
	private static final KeyFactory keyFactory = getKeyFactory();
	private static final KeyPairGenerator keyPairGen = getKeyPairGenerator();

	private static KeyFactory getKeyFactory() {
		try {
			return KeyFactory.getInstance(KEY_ALGORITHM);
		} catch (Exception ex) {
			return null;
		}
	}

	private static KeyPairGenerator getKeyPairGenerator() {
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator
					.getInstance(KEY_ALGORITHM);
			// Sets the modulus size of every pair from initKey() to KEY_LEANGTH bits, which is the
			// size the block constants assume.
			keyPairGen.initialize(KEY_LEANGTH);
			return keyPairGen;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * isPublicKey picks how the bytes are parsed (X.509 for public, PKCS#8 for private), and
	 * isEncryptMode picks the cipher mode. Each call returns a new Cipher, so callers never share
	 * cipher state. Bytes that do not match the chosen encoding make the key factory throw.
	 */
	public static Cipher getCipher(byte[] keyBytes, boolean isPublicKey,
								   boolean isEncryptMode) throws Exception {
		Key key;
		Cipher cipher;

		if (isPublicKey) {
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			key = keyFactory.generatePublic(x509KeySpec);
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(isEncryptMode ? Cipher.ENCRYPT_MODE
					: Cipher.DECRYPT_MODE, key);
		} else {
			PKCS8EncodedKeySpec pKCS8KeySpec = new PKCS8EncodedKeySpec(
					keyBytes);
			key = keyFactory.generatePrivate(pKCS8KeySpec);
			cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(isEncryptMode ? Cipher.ENCRYPT_MODE
					: Cipher.DECRYPT_MODE, key);
		}
		return cipher;
	}

	/**
	 * A private key gives a signer through initSign, and a public key gives a verifier through
	 * initVerify; the key bytes use the same encodings as in getCipher.
	 */
	public static Signature getSignature(byte[] keyBytes, boolean isPublicKey)
			throws Exception {
		Key key;
		Signature signature;

		if (!isPublicKey) {
			PKCS8EncodedKeySpec pKCS8KeySpec = new PKCS8EncodedKeySpec(
					keyBytes);
			key = keyFactory.generatePrivate(pKCS8KeySpec);
			signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign((PrivateKey) key);
		} else {
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			key = keyFactory.generatePublic(x509KeySpec);
			signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initVerify((PublicKey) key);
		}
		return signature;
	}

	/**
	 * <p>
	 * 用私钥对信息生成数字签名
	 * </p>
	 * 
	 * @param data
	 *            加密数据
	 * @param privateKey
	 *            私钥
	 * 
	 * @return
	 * @throws Exception
	 */
	public static byte[] sign(byte[] data, byte[] privateKey) throws Exception {
		// The whole input goes to the signature in one update, so the signature covers the SHA-256
		// digest of all of data.
		Signature signature = getSignature(privateKey, false);
		signature.update(data);
		return signature.sign();
	}

	/**
	 * <p>
	 * 校验数字签名
	 * </p>
	 * 
	 * @param data
	 *            加密数据
	 * @param publicKey
	 *            公钥
	 * @param sign
	 *            数字签名
	 * 
	 * @return 校验成功返回true 失败返回false
	 * @throws Exception
	 * 
	 */
	public static boolean verify(byte[] data, byte[] publicKey, byte[] sign)
			throws Exception {
		Signature signature = getSignature(publicKey, true);
		signature.update(data);
		// Returns false when the signature does not match data; a signature that cannot be parsed
		// makes verify throw instead.
		return signature.verify(sign);
	}

	/**
	 * <p>
	 * 私钥解密
	 * </p>
	 * 
	 * @param encryptedData
	 *            已加密数据
	 * @param privateKey
	 *            私钥
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptByPrivateKey(byte[] encryptedData,
			byte[] privateKey) throws Exception {
		Cipher cipher = getCipher(privateKey, false, false);
		// A single doFinal handles one RSA block, so with this key size encryptedData must be one
		// 128-byte ciphertext.
		return cipher.doFinal(encryptedData);
	}

	public static String base64DecryptByPrivateKey(String encryptedData,
			String privateKey) throws Exception {
		Cipher cipher = getCipher(decryptBASE64(privateKey), false, false);

		byte[] bytes = decryptBASE64(encryptedData);
		int inputLen = bytes.length;
		int offSet = 0;
		int i = 0;
		byte[] cache;
		// 对数据分段解密
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Ciphertext is cut into 128-byte blocks and each is decrypted on its own. For 256 bytes
		// of input the offsets are 0 and 128, then 256 ends the loop, and the two plaintext pieces
		// are written out one after the other.
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
				cache = cipher.doFinal(bytes, offSet, MAX_DECRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(bytes, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			// The offset is computed from the block count rather than added up, so after i blocks
			// it is i * 128.
			offSet = i * MAX_DECRYPT_BLOCK;
		}
		byte[] result = out.toByteArray();
		out.close();
		// The bytes are turned into text with the platform default charset, which must match the
		// charset used when encrypting.
		return new String(result);
	}

	/**
	 * 私钥解密
	 * 
	 * @param encryptedData
	 * @param privateKey
	 * @return
	 */
	public static String decryptByPrivateKey(String encryptedData,
			String privateKey) {
		// The resource string is the return value whenever decoding or decrypting throws, so
		// callers get text rather than an exception.
		String strData = MainApp.getContext().getString(R.string.decrypt_fail);
		try {
			strData = base64DecryptByPrivateKey(encryptedData, privateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strData;
	}

	/**
	 * <p>
	 * 私钥加密
	 * </p>
	 * 
	 * @param data
	 *            源数据
	 * @param privateKey
	 *            私钥
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByPrivateKey(byte[] data, byte[] privateKey)
			throws Exception {
		Cipher cipher = getCipher(privateKey, false, true);
		return cipher.doFinal(data);
	}

	public static String base64EncryptByPrivateKey(String input, String privateKey)
			throws Exception {
		Cipher cipher = getCipher(decryptBASE64(privateKey), false, true);
		// One doFinal call, so the input bytes (default charset) must fit in one 117-byte block
		// for this key size.
		return encryptBASE64(cipher.doFinal(input.getBytes()));
	}

	/**
	 * <p>
	 * 公钥解密
	 * </p>
	 * 
	 * @param encryptedData
	 *            已加密数据
	 * @param publicKey
	 *            公钥
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptByPublicKey(byte[] encryptedData,
			byte[] publicKey) throws Exception {
		Cipher cipher = getCipher(publicKey, true, false);
		return cipher.doFinal(encryptedData);
	}

	/** 解密<br>
	 * 用公钥解密
	 * 
	 * @param encryptedData
	 * @param publicKey
	 * @return
	 * @throws Exception
	 *             */
	public static String base64DecryptByPublicKey(String encryptedData,
			String publicKey) throws Exception {
		// Uses the same 128-byte block loop as base64DecryptByPrivateKey, but with a public key.
		Cipher cipher = getCipher(decryptBASE64(publicKey), true, false);
		byte[] data = decryptBASE64(encryptedData);
		int inputLen = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;

		// 对数据分段解密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
				cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(data, offSet, inputLen - offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_DECRYPT_BLOCK;
		}
		byte[] decryptedData = out.toByteArray();
		out.close();
		return new String(decryptedData);
	}

	/**
	 * <p>
	 * 公钥加密
	 * </p>
	 * 
	 * @param data
	 *            源数据
	 * @param publicKey
	 *            公钥
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey)
			throws Exception {
		Cipher cipher = getCipher(publicKey, true, true);

		return cipher.doFinal(data);
	}

	/**
	 * 公钥分段加密，结果以BASE64编码返回
	 * 
	 * @param input
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	public static String base64EncryptByPublicKey(String input, String publicKey)
			throws Exception {
		Cipher cipher = getCipher(decryptBASE64(publicKey), true, true);
		// Plaintext is cut into 117-byte blocks: 250 bytes become blocks of 117, 117 and 16, and
		// each block becomes a 128-byte ciphertext. The 384-byte result splits back into three
		// blocks in the decryption loops.
		int inputLen = input.getBytes().length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offSet = 0;
		byte[] cache;
		int i = 0;

		// 对数据分段加密
		while (inputLen - offSet > 0) {
			if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
				cache = cipher.doFinal(input.getBytes(), offSet,
						MAX_ENCRYPT_BLOCK);
			} else {
				cache = cipher.doFinal(input.getBytes(), offSet, inputLen
						- offSet);
			}
			out.write(cache, 0, cache.length);
			i++;
			offSet = i * MAX_ENCRYPT_BLOCK;
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return encryptBASE64(encryptedData);
	}

	/**
	 * 公钥加密，失败时返回null
	 * 
	 * @param text
	 * @param publicKey
	 * @return
	 */
	public static String encryptByPublicKey(String text, String publicKey) {
		// Returns null if any step throws, so callers must check the result.
		String strData = null;
		try {
			strData = base64EncryptByPublicKey(text, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strData;
	}

	/**
	 * 初始化密钥
	 * 
	 * @return
	 */
	public static KeyPair initKey() {
		// Each call makes a fresh pair from the shared generator, set to 1024 bits.
		return keyPairGen.generateKeyPair();
	}

	/**
	 * <p>
	 * 取得公钥
	 * </p>
	 * 
	 * @param keyPair
	 * @return
	 * @throws Exception
	 */
	public static byte[] getPublicKeyBytes(KeyPair keyPair) throws Exception {
		PublicKey publicKey = keyPair.getPublic();
		// getEncoded on an RSA public key gives X.509 bytes, the form getCipher and getSignature
		// parse when isPublicKey is true.
		return publicKey.getEncoded();
	}

	/**
	 * 生成base64公钥
	 * 
	 * @param keyPair
	 * @return
	 * @throws Exception
	 */
	public static String getPublicKeyBase64(KeyPair keyPair) throws Exception {
		return encryptBASE64(getPublicKeyBytes(keyPair));
	}

	/**
	 * <p>
	 * 取得私钥
	 * </p>
	 * 
	 * @param keyPair
	 * @return
	 * @throws Exception
	 */
	public static byte[] getPrivateKeyBytes(KeyPair keyPair) throws Exception {
		PrivateKey privateKey = keyPair.getPrivate();

		// getEncoded on an RSA private key gives PKCS#8 bytes, the form getCipher and getSignature
		// parse for private keys.
		return privateKey.getEncoded();
	}

	/**
	 * 生成base64私钥
	 * 
	 * @param keyPair
	 * @return
	 * @throws Exception
	 */
	public static String getPrivateKeyBase64(KeyPair keyPair) throws Exception {
		return encryptBASE64(getPrivateKeyBytes(keyPair));
	}

	/**
	 * BASE64编码
	 * 
	 * @param key
	 *            需要编码的内容
	 * @return 返回编码后的字符串
	 * @throws Exception
	 */
	public static String encryptBASE64(byte[] key) throws Exception {
		// NO_WRAP leaves out line breaks, so the text stays on one line; decryptBASE64 uses the
		// same flag to read it back.
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	/**
	 * BASE64解码
	 * 
	 * @param key
	 *            需要解码的字符串
	 * @return 返回解码后的字节
	 * @throws Exception
	 */
	public static byte[] decryptBASE64(String key) throws Exception {
		return Base64.decode(key, Base64.NO_WRAP);
	}

}
