/*
 * Checks a token built by the generator. It splits off the token's five leading fields and loads
 * the public key named by the token's version and format. It then recovers the signed record with
 * that key and accepts it only if the record's random string and expiry match the token's own
 * copies and the expiry has not passed. Each failure is logged and raised as an AuthErrorException
 * with its own code. The only state is the key directory, read once in the constructor.
 */
package com.huawei.rcs.comm.token.authclient;

import com.huawei.rcs.comm.token.AuthInfo;
import com.huawei.rcs.comm.token.crypter.RsaCrypter;
import com.huawei.rcs.comm.token.key.RsaKeyFactory;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>
 * 身份验证客户端类<br>
 * 需要文件配置属性：<br/>
 * pubkeyDir = 公钥文件目录
 * </p>
 * 
 */
public class AuthClient
{
	/**
	 * 公钥文件所在目录属性名
	 */
	public static final String KEY_PUBKEY_DIR = "pubkeyDir";
	/**
	 * authToken参数个数
	 */
	private static final int PART_COUNT = 5;

	private static final Logger LOGGER = Logger.getLogger(AuthClient.class);

	private String pubkeyDirStr = null;

	/**
	 * <p>
	 * 构造函数。
	 * </p>
	 * 
	 * @param props
	 *            属性集。参见类注释中的说明。
	 */
	public AuthClient(Properties props)
	{
		pubkeyDirStr = props.getProperty(KEY_PUBKEY_DIR);
	}

	/**
	 * <p>
	 * 验证token的值，如果验证失败会抛出AuthErrorException。
	 * </p>
	 * <p>
	 * 调用者需要捕获AuthErrorException，AuthErrorException中的错误码信息，可以通过getErrorCode()获取，
	 * 可能的错误码有：<br/>
	 * AuthErrorCode.BAD_AUTH_TOKEN：token为空、格式不正确或过期时间无效;<br/>
	 * AuthErrorCode.READ_PUBKEY_ERROR：获取公钥失败;<br/>
	 * AuthErrorCode.INVALID_AUTHINFO：解密失败、AuthInfo格式不正确、随机串或过期时间不一致;<br/>
	 * AuthErrorCode.EXPIRED_TOKEN：token已过期;<br/>
	 * </p>
	 * 
	 * @param authToken
	 *            AuthGenerator中生成的token：rndStr|version|format|expires|sign
	 * @return 成功时返回AuthInfo对象
	 * @throws AuthErrorException
	 */
	public AuthInfo authenticate(String authToken)
	{
		if (authToken == null)
		{
			LOGGER.error("Auth token is null");
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}

		// String.split drops trailing empty strings and keeps fields after the fifth. So
		// "a|1|RCS|99|" has four parts and is rejected, while extra trailing fields are ignored.
		String[] parts = authToken.split("\\|");
		if (parts.length < PART_COUNT)
		{
			LOGGER.error(new StringBuilder("Invalid token, ").append(authToken).toString());
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}
		String rndStr = parts[0];
		String pubkeyVersion = parts[1];
		String format = parts[2];
		long expireTime = 0;
		try
		{
			expireTime = Long.parseLong(parts[3]);
		}
		catch (Exception e)
		{
			LOGGER.error(new StringBuilder("Invalid expire time, ").append(parts[3]).toString());
			throw new AuthErrorException(AuthErrorCode.BAD_AUTH_TOKEN);
		}
		String authSig = parts[4];

		byte[] key = null;
		String authInfoStr = null;

		try
		{
			key = RsaKeyFactory.getInstance().getPubkey(pubkeyDirStr, pubkeyVersion, format);
		}
		catch (Exception e)
		{
			LOGGER.error("get pub key failed", e);
			throw new AuthErrorException(AuthErrorCode.READ_PUBKEY_ERROR);
		}

		try
		{
			// Recovers the signed record text; any exception here maps to INVALID_AUTHINFO rather
			// than a signature-specific code.
			authInfoStr = RsaCrypter.decrypt(key, authSig);
		}
		catch (Exception e)
		{
			LOGGER.error("decrypt failed", e);
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO);
		}

		AuthInfo authInfo = parseAuthInfo(authInfoStr);
		if (authInfo == null)
		{
			String str = new StringBuilder("Invalid auth info, ").append(authInfoStr)
					.append(" version:").append(pubkeyVersion).toString();
			LOGGER.error(str);
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO, str);
		}
		// Comparing the unsigned token fields with the copies inside the signed record ties the
		// token's prefix to its signature, so a token with an altered prefix is refused.
		if (!rndStr.equals(authInfo.getRndStr()))
		{
			LOGGER.error("Random string is not same.");
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO,
					"Random string is not same.");
		}
		if (expireTime != authInfo.getExpireTime())
		{
			LOGGER.error("Expire time is not same.");
			throw new AuthErrorException(AuthErrorCode.INVALID_AUTHINFO,
					"Expire time is not same.");
		}

		long time = System.currentTimeMillis();
		// Expiry is in epoch milliseconds. A token whose expiry equals the current time is still
		// accepted; for example, expireTime 5000 at now 5000 passes.
		if (expireTime < time)
		{
			LOGGER.error("Token is expired.");
			throw new AuthErrorException(AuthErrorCode.EXPIRED_TOKEN);
		}
		return authInfo;
	}

	/*
	 * 解析AuthInfo，如果格式有问题，则返回null
	 */
	private static AuthInfo parseAuthInfo(String authInfoStr)
	{
		// Needs at least the five base fields; a sixth sets the order status and a seventh the end
		// date, matching the five- or seven-field output of AuthInfo.toString. A non-numeric login
		// or expiry time makes this return null rather than throw.
		String[] parts = authInfoStr.split("\\|");
		if (parts.length < 5)
		{
			return null;
		}
		String uid = parts[0];
		String mobile = parts[1];
		long loginTime = 0, expireTime = 0;
		try
		{
			loginTime = Long.parseLong(parts[2]);
			expireTime = Long.parseLong(parts[3]);
		}
		catch (Exception e)
		{
			LOGGER.error("Parse auth info string error", e);
			return null;
		}
		String rndStr = parts[4];
		AuthInfo authInfo = new AuthInfo();
		authInfo.setUid(uid);
		authInfo.setMobile(mobile);
		authInfo.setLoginTime(loginTime);
		authInfo.setExpireTime(expireTime);
		authInfo.setRndStr(rndStr);
		if (parts.length > 5)
		{
			authInfo.setOrderStat(parts[5]);
		}
		if (parts.length > 6)
		{
			authInfo.setOrderEndDate(parts[6]);
		}
		return authInfo;
	}
}
