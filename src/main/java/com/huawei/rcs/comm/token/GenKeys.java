/*
 * Command-line tool that creates one 2048-bit RSA key pair and writes each half, as raw encoded
 * bytes, to a file named after the version argument in the current working directory. The private
 * key file is for the side that builds tokens, and the public key file is for the side that checks
 * them.
 */
package com.huawei.rcs.comm.token;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * 生成密钥. <br>
 * 生成的密钥会存成两个文件，auth-sec-v{pkvn}.der和auth-pub-v{pkvn}.der。其中auth-sec-v{pkvn}
 * .der存的是私钥，auth-pub-v{pkvn}.der存的是公钥。使用时，请将auth-sec-v{pkvn}.der给授权服务
 * ，将auth-pub-v{pkvn}.der给发送授权信息的服务。<br>
 * 
 */
public class GenKeys
{
	/**
	 * 密钥文件的前缀
	 */
	public static final String SECKEYFILEPREFIX = "auth-sec-v";
	/**
	 * 密钥文件的后缀
	 */
	public static final String SECKEYFILEPOSTFIX = ".der";
	/**
	 * 密钥文件的前缀
	 */
	public static final String PUBKEYFILEPREFIX = "auth-pub-v";
	/**
	 * 密钥文件的后缀
	 */
	public static final String PUBKEYFILEPOSTFIX = ".der";

	public static void main(String[] args)
	{
		// Only args[0] is used; any further arguments are ignored.
		if (args.length < 1)
		{
			System.out.println("invalid parameter, please " +
					"input version, for example java -jar auth.jar 1");
			return;
		}
		genkey(args[0]);
	}

	private static void genkey(String version)
	{
		FileOutputStream outPub = null;
		FileOutputStream outPri = null;
		try
		{
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048, new SecureRandom());
			KeyPair kp = kpg.genKeyPair();
			PrivateKey prKey = kp.getPrivate();
			PublicKey pbKey = kp.getPublic();
			StringBuilder fileName = new StringBuilder();

			// 密钥文件名称，如auth-sec-v1.der，v后面是版本号
			fileName.append(SECKEYFILEPREFIX);
			fileName.append(version).append(SECKEYFILEPOSTFIX);
			// For version "1" this writes auth-sec-v1.der, holding the private key in its standard
			// PKCS#8 encoding, and overwrites any existing file of that name.
			outPub = new FileOutputStream(fileName.toString());
			outPub.write(prKey.getEncoded());

			fileName = new StringBuilder();
			fileName.append(PUBKEYFILEPREFIX);
			fileName.append(version).append(PUBKEYFILEPOSTFIX);
			outPri = new FileOutputStream(fileName.toString());
			outPri.write(pbKey.getEncoded());

		}
		catch (Exception ex)
		{
			// Failures are only printed, so main still returns normally. If the first write fails,
			// the public key file is never created.
			ex.printStackTrace();
		}
		finally
		{
			if (outPub != null)
			{
				try
				{
					outPub.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (outPri != null)
			{
				try
				{
					outPri.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
