/*
 * Builds random strings by drawing characters uniformly from the char range 'A' to 'z'. That range
 * also holds the six punctuation marks between 'Z' and 'a', 58 characters in all.
 */
package com.huawei.rcs.comm.token.crypter;

import java.util.Random;

/**
 * <p>授权时随机码生成工具类</p>
 *
 */
public class RndString
{
    private static char[] chars;
    private static Random rnd;
    
    static
    {
        char start = 'A', end = 'z';
        chars = new char[end - start + 1];
        for(char i = start; i <= end; i++)
        {
            chars[i - start] = i;
        }
        rnd = new Random();
    }

	/**
	 * <p>执行随机码生成方法，默认长度8位</p>
	 *
	 * @return 返回随机码
	 */
	public static String next()
	{
		return next(8);
	}
	
	/**
	 * <p>执行随机码生成方法</p>
	 *
	 * @param bitSize 随机码位数
	 * @return 返回随机码
	 */
	public static String next(int bitSize)
	{
	    StringBuilder sb = new StringBuilder();
	    // The argument counts characters; zero or a negative value gives an empty string.
	    while(bitSize-- > 0)
	    {
	        sb.append(chars[rnd.nextInt(chars.length)]);
	    }
	    return sb.toString();
	}

}
