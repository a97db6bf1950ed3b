/*
 * Provides an MD5 hex digest, plus AES-256-GCM encryption and decryption of strings with a
 * caller-supplied text key. aesEncrypt and decrypt share the constants below and getSecretKey.
 * Text from aesEncrypt is therefore read back by decrypt given a key string that pads to the same
 * bytes. Both return "unset" for empty input and on any exception instead of throwing.
 */
package com.drarania.analyze.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphertext layout is Base64(12-byte IV, encrypted UTF-8 bytes, 16-byte tag). For example, 5
 * ASCII chars give 33 bytes, which is 44 Base64 chars.
 */
public class EncryptUtil {
    /**
     * Cipher appends a tag of this many bits, 16 bytes, to the ciphertext; decrypt must use the
     * same length to verify it.
     */
    private static final int AES_GCM_AUTH_TAG_LENGTH = 128; // 认证标签的比特长度
    /**
     * Both methods rely on the IV filling exactly the first 12 bytes of the combined array.
     */
    private static final int AES_GCM_IV_LENGTH = 12; // 初始化向量的字节长度
    /**
     * getSecretKey pads shorter keys up to this many characters, which become 32 bytes.
     */
    private static final int AES_SECRET_LENGTH = 32; // 256位密钥: 32 * 8bit

    //AEAD
    private static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    /**
     * This is the padding character: for example, key "abc" becomes "abc" followed by 29 '0'
     * characters.
     */
    private static final String DEFAULT_VALUE = "0";

    /**
     * 将字符串转化为32位小写MD5字符串
     *
     * @param string 待处理字符串
     * @return 32位小写MD5字符串
     */
    public static String toMd5(String string) {

        // Null or empty input returns "" rather than the digest of empty text.
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                // Masking turns the signed byte into 0..255; without it, a byte of -1 would print
                // as ffffffff.
                int bt = b & 0xff;
                String hexString = Integer.toHexString(bt);
                // Single-digit values get a leading zero, so 0x0a becomes "0a"; every byte gives
                // two characters and the result is 32 characters long.
                if (hexString.length() == 1) {
                    stringBuffer.append(0).append(hexString);
                } else {
                    stringBuffer.append(hexString);
                }
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * AES/GCM/NoPadding 模式加密
     *
     * @param content 待加密的字符串
     * @return base64 String
     */
    public static String aesEncrypt(String content, String secretKey) {
        // Returns the same "unset" string as the catch path.
        if (TextUtils.isEmpty(content)) {
            return "unset";
        }

        try {
            // 生成12字节的随机向量（IV）
            byte[] iv = new byte[AES_GCM_IV_LENGTH];
            SecureRandom random = new SecureRandom();
            // A fresh random IV on each call means the same content and key give different output
            // each time.
            random.nextBytes(iv);

            // 初始化加密器
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(AES_GCM_AUTH_TAG_LENGTH, iv);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // getSecretKey runs inside the try, so a null key throws and the method returns
            // "unset".
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(secretKey, AES_SECRET_LENGTH), gcmParameterSpec);

            // 加密数据
            byte[] encryptedBytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));

            // 将 IV 和加密后的数据合并为一个字节数组
            byte[] combinedBytes = new byte[AES_GCM_IV_LENGTH + encryptedBytes.length];
            System.arraycopy(iv, 0, combinedBytes, 0, AES_GCM_IV_LENGTH);
            System.arraycopy(encryptedBytes, 0, combinedBytes, AES_GCM_IV_LENGTH, encryptedBytes.length);
            // NO_WRAP keeps the output on one line and matches the flag decrypt uses.
            return Base64.encodeToString(combinedBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unset";
    }

    /**
     * AES/GCM/NoPadding 模式解密
     *
     * @param content base64 String
     * @return 解密后的字符串
     */
    public static String decrypt(String content, String secretKey) {
        if (TextUtils.isEmpty(content)) {
            return "unset";
        }

        try {
            // 提前获取iv和加密后的数据
            byte[] decoded = Base64.decode(content, Base64.NO_WRAP);
            // The first 12 decoded bytes become the IV; input shorter than that throws and returns
            // "unset".
            GCMParameterSpec gcmSpec = new GCMParameterSpec(AES_GCM_AUTH_TAG_LENGTH, decoded, 0, AES_GCM_IV_LENGTH);

            // 实例化 AES/GCM/NoPadding 模式 Cipher
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secretKey, AES_SECRET_LENGTH), gcmSpec);
            // Decrypts everything after the IV. A wrong key or altered bytes fail the tag check,
            // and the catch returns "unset".
            byte[] decryptedBytes = cipher.doFinal(decoded, AES_GCM_IV_LENGTH, decoded.length - AES_GCM_IV_LENGTH);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unset";
    }

    /**
     * 根据key几位返回SecretKeySpec
     *
     * @param secretKey 密钥
     * @param secretLength 需要几位 32--256
     * @return SecretKeySpec
     */
    private static SecretKeySpec getSecretKey(String secretKey, int secretLength) {

        // Keys that are already 32 characters or longer skip the padding and are used unchanged.
        int keyLength = secretKey.length();
        String aesKey = secretKey;
        if (keyLength < secretLength) {
            StringBuilder keyBuilderNew = new StringBuilder(secretKey);
            for (int i=0;i<(secretLength-keyLength);i++) {
                keyBuilderNew.append(DEFAULT_VALUE);
            }
            aesKey = keyBuilderNew.toString();
        }
        // ISO-8859-1 maps each character to one byte, so a padded 32-character key gives a 32-byte
        // AES key; characters above U+00FF are replaced rather than expanded.
        return new SecretKeySpec(aesKey.getBytes(StandardCharsets.ISO_8859_1), "AES");
    }
}
