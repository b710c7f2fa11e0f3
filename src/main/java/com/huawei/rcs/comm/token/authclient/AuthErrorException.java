/*
 * Unchecked exception that carries one AuthErrorCode value, plus an optional message and cause.
 */
package com.huawei.rcs.comm.token.authclient;

/**
 * <p>
 * 授权异常
 * </p>
 * 
 */
public class AuthErrorException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public AuthErrorException(int errorCode)
	{
		this(errorCode, null, null);
	}
	
	public AuthErrorException(int errorCode, String msg)
	{
		this(errorCode, msg, null);
	}

	public AuthErrorException(int errorCode, String msg, Throwable t)
	{
		super(msg, t);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	@Override
	public String toString()
	{
		// Puts the code before the standard text: "ErrorCode:90001", a newline, then the class
		// name and any message.
		return new StringBuilder("ErrorCode:").append(errorCode).append("\n").append(super.toString()).toString();
		
	}
}
