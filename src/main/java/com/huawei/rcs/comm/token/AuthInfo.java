/*
 * Holds the fields of one authorization record, and toString turns them into the pipe-separated
 * text that is signed into a token and later split back apart by the verifier. Field order in
 * toString must match the indexes the parser reads. No field value may contain '|', or every later
 * field shifts.
 */
package com.huawei.rcs.comm.token;

/**
 * <p>
 * AuthInfo的格式定义:<br>
 * uid|mobile|loginTimeStamp|expireTimeStamp|rndString|orderStat|orderEndDate
 * </p>
 * 
 */
public class AuthInfo
{
	/**
	 * 格式版本号
	 */
	public static final int FORMAT_VERSION = 1;
	/**
	 * RCS兼容格式
	 */
	public static final String FORMAT_RCS = "RCS";

	private String uid;
	private String mobile;
	private long loginTime;
	private long expireTime;
	private String rndStr;
	private String orderStat;
	private String orderEndDate;

	public long getExpireTime()
	{
		return expireTime;
	}

	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public long getLoginTime()
	{
		return loginTime;
	}

	public void setLoginTime(long loginTime)
	{
		this.loginTime = loginTime;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getRndStr()
	{
		return rndStr;
	}

	public void setRndStr(String rndStr)
	{
		this.rndStr = rndStr;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(uid).append('|');
		sb.append(mobile).append('|');
		sb.append(loginTime).append('|');
		sb.append(expireTime).append('|');
		sb.append(rndStr);
		// Order fields are added only when both are non-null and non-blank, so the output has
		// either five fields or seven. For example, orderStat "1" with orderEndDate " " gives five
		// fields. A null uid or mobile is written as the text "null".
		if (orderStat != null && orderEndDate != null && !"".equals(orderStat.trim())
				&& !"".equals(orderEndDate.trim()))
		{
			sb.append('|');
			sb.append(orderStat).append('|');
			sb.append(orderEndDate);
		}
		return sb.toString();
	}

	public String getOrderStat()
	{
		return orderStat;
	}

	public void setOrderStat(String orderStat)
	{
		this.orderStat = orderStat;
	}

	public String getOrderEndDate()
	{
		return orderEndDate;
	}

	public void setOrderEndDate(String endDate)
	{
		this.orderEndDate = endDate;
	}
}
