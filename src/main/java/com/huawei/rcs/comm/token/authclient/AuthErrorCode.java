package com.huawei.rcs.comm.token.authclient;

/**
 * <p>
 * 错误码定义
 * </p>
 *
 */
public interface AuthErrorCode {
    /**
     * 起始错误代码
     */
    int AUTH_ERROR_START = 90000;
    /**
     * BAD_AUTH_TOKEN = 90001;<br>
     * 错误含义：Auth token存在异常，如：auth token为空或不是预期格式
     */
    int BAD_AUTH_TOKEN = AUTH_ERROR_START + 1;
    /**
     * INVALID_PUBKEY_DIRECTORY = 90002;<br>
     * 错误含义：公钥目录不存在或不是目录
     */
    int INVALID_PUBKEY_DIRECTORY = AUTH_ERROR_START + 2;
    /**
     * INVALID_PUBKEY_FILE = 90003;<br>
     * 错误含义：公钥目录下的文件不是公钥文件
     */
    int INVALID_PUBKEY_FILE = AUTH_ERROR_START + 3;
    /**
     * READ_PUBKEY_ERROR = 90004;<br>
     * 错误含义：读取公钥文件时出现问题
     */
    int READ_PUBKEY_ERROR = AUTH_ERROR_START + 4;
    /**
     * VERIFY_SIG_ERROR = 90005;<br>
     * 错误含义：验证签名时出现错误，如编码错误或大于密钥长度
     */
    int VERIFY_SIG_ERROR = AUTH_ERROR_START + 5;
    /**
     * INVALID_AUTHINFO = 90006;<br>
     * 错误含义：AuthInfo存在异常，如格式不正确，数据不一致，或签名无效
     */
    int INVALID_AUTHINFO = AUTH_ERROR_START + 6;
    /**
     * EXPIRED_TOKEN = 90007;<br>
     * 错误含义：Token过期
     */
    int EXPIRED_TOKEN = AUTH_ERROR_START + 7;
}
