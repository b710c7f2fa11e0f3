package com.huawei.rcs.comm.token.crypter;

import com.huawei.rcs.comm.token.AuthInfo;
import com.huawei.rcs.comm.token.key.RsaKeyFactory;

import java.util.Properties;

/**
 * <p>
 * 授权信息产生器<br>
 * 需要文件配置属性：<br>
 * 1. 过期时间：expires = 分钟数<br>
 * 2. 私钥目录：seckeyDir = 私钥文件目录<br>
 * 3. 私钥版本号：seckeyVersion = 私钥版本号<br>
 * </p>
 * 
 */
public class AuthGenerator
{
	/**
	 * 过期时间属性名
	 */
	public static final String KEY_EXPIRES = "expires";
	/**
	 * 私钥目录属性名
	 */
	public static final String KEY_SECKEY_DIR = "seckeyDir";
	/**
	 * 私钥版本属性名
	 */
	public static final String KEY_SECKEY_VERSION = "seckeyVersion";

	private Properties props;

	/**
	 * <p>
	 * 构造函数
	 * </p>
	 *
	 * @param props
	 *            属性集
	 */
	public AuthGenerator(Properties props)
	{
		this.props = props;
	}

	/**
	 * <p>
	 * 生成授权信息
	 * </p>
	 *
	 * @param uid
	 *            用户id
	 * @param mobile
	 *            手机号
	 * @return 返回Token的值
	 * @throws Exception
	 */
	public String genToken(String uid, String mobile) throws Exception
	{
		return genToken(uid, mobile, null, null);
	}

	/**
	 * <p>
	 * 生成授权信息
	 * </p>
	 *
	 * @param uid
	 *            用户id
	 * @param mobile
	 *            手机号
	 * @param orderStat
	 *            订购状态
	 * @param endDate
	 *            订购结束日期
	 * @return 返回Token的值
	 * @throws Exception
	 */
	public String genToken(String uid, String mobile, String orderStat, String endDate)
			throws Exception
	{
		AuthInfo info = new AuthInfo();
		info.setUid(uid);
		info.setMobile(mobile);
		info.setOrderStat(orderStat);
		info.setOrderEndDate(endDate);
		long loginTime = System.currentTimeMillis();
		info.setLoginTime(loginTime);
		long expires = Long.parseLong(props.getProperty(KEY_EXPIRES));
		info.setExpireTime(loginTime + expires * 60000L);
		info.setRndStr(RndString.next());
		String infoStr = info.toString();

		String version = props.getProperty(KEY_SECKEY_VERSION);
		byte[] secKey = RsaKeyFactory.getInstance().getPrckey(
				props.getProperty(KEY_SECKEY_DIR), version);
		String authSig = RsaCrypter.encrypt(secKey, infoStr);

		StringBuffer sb = new StringBuffer();
		sb.append(info.getRndStr()).append('|');
		sb.append(version).append('|');
		if (RsaKeyFactory.isRcsStyle())
		{
			sb.append(AuthInfo.FORMAT_RCS);
		}
		else
		{
			sb.append(AuthInfo.FORMAT_VERSION);
		}
		sb.append('|');
		sb.append(info.getExpireTime()).append('|');
		sb.append(authSig);
		return sb.toString();
	}

}
