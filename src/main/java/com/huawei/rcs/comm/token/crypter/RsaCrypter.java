/*
 * Wraps the platform RSA cipher so that a private key transforms text and the matching public key
 * recovers it, letting the token side sign a record the verifier reads back. Long input is cut
 * into blocks, each Base64-encoded and joined by commas, and decrypt reverses this block by block.
 * Both directions convert text with the platform default charset, so both ends must use the same
 * one.
 */
package com.huawei.rcs.comm.token.crypter;

import com.huawei.rcs.comm.token.codec.WBase64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * <p>
 * RSA加解密操作类
 * </p>
 * 
 */
public class RsaCrypter
{
	/**
	 * RSA单次加密的最大字节数
	 */
	private static final int RSA_MAX_LEN = 117;

	/**
	 * <p>
	 * 加密操作（进行私钥操作）
	 * </p>
	 * 
	 * @param key
	 *            基于PKCS #8加密标准的RSAPrivateKey私钥
	 * @param data
	 *            原数据
	 * 
	 * @return 返回加密后的串
	 * @throws Exception
	 *             异常
	 */
	public static String encrypt(byte[] key, String data) throws Exception
	{
		// 得到私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		// 数据加密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		String encrytStr = null;
		byte[] dataBytes = data.getBytes();
		StringBuilder sb = new StringBuilder(200);
		int length = dataBytes.length;
		// Blocks are at most RSA_MAX_LEN bytes. For example, 300 bytes of input become blocks of
		// 117, 117 and 66, giving three encoded pieces joined by two commas. Input of 117 bytes or
		// fewer gives a single piece with no comma.
		if (length > RSA_MAX_LEN)
		{
			int index = 0;
			while (index < length)
			{
				int cutLen = length - index;
				if (cutLen > RSA_MAX_LEN)
				{
					cutLen = RSA_MAX_LEN;
				}
				byte[] tmpBytes = new byte[cutLen];
				System.arraycopy(dataBytes, index, tmpBytes, 0, cutLen);
				index += cutLen;
				sb.append(WBase64.encode(cipher.doFinal(tmpBytes)));
				if (index < length)
				{
					sb.append(',');
				}
			}
			encrytStr = sb.toString();
		}
		else
		{
			encrytStr = WBase64.encode(cipher.doFinal(dataBytes));
		}
		return encrytStr;
	}

	/**
	 * <p>
	 * 解密操作（进行公钥操作）
	 * </p>
	 * 
	 * @param key
	 *            基于X509加密标准的RSA Public key公钥
	 * @param data
	 *            加密数据
	 * 
	 * @return 返回解密后的字符串
	 * @throws Exception
	 *             异常
	 */
	public static String decrypt(byte[] key, String data) throws Exception
	{
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		Key publicKey = keyFactory.generatePublic(x509KeySpec);

		// 数据解密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, publicKey);

		// 对数据分段解密
		String[] arr = data.split(",");
		byte[] doFinal = null;
		// A single piece is decoded directly; otherwise the decrypted blocks are joined in order
		// before being turned back into text.
		if (arr.length > 1)
		{
			for (int i = 0; i < arr.length; i++)
			{
				doFinal = append(doFinal, cipher.doFinal(WBase64.decode(arr[i])));
			}
		}
		else
		{
			doFinal = cipher.doFinal(WBase64.decode(data));
		}
		return new String(doFinal);
	}

	/**
	 * 数组拼接操作
	 */
	private static byte[] append(byte[] head, byte[] tail)
	{
		// A null head, as on the first decrypted block, counts as empty, so the result is just the
		// tail.
		if (head == null)
		{
			head = new byte[0];
		}
		if (tail == null)
		{
			return head;
		}
		// 合并
		byte[] returnBuf = new byte[tail.length + head.length];
		System.arraycopy(head, 0, returnBuf, 0, head.length);
		System.arraycopy(tail, 0, returnBuf, head.length, tail.length);
		return returnBuf;
	}
}
