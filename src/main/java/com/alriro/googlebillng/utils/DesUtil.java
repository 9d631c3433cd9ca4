/*
 * Converts between strings, bytes and uppercase hex, and runs AES/CBC with PKCS5 padding over
 * them. encrypt ciphers a string and hex-encodes the result with byte2HexStr. decrypt parses hex
 * with hexStr2Bytes and deciphers it. The two round-trip because both build the key and IV from
 * the same fixed strings.
 */
package com.alriro.googlebillng.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    public static String byte2HexStr(byte[] bytes) {
        String hex = "";
        for (int i = 0;; i++) {
            if (i >= bytes.length)
                return hex.toUpperCase();
            // Masking with 0xFF keeps negative bytes positive, so -1 gives "ff". A lone digit such
            // as "a" for 0x0A is padded to "0a", and the whole string is uppercased once, after
            // the loop.
            String digits = Integer.toHexString(bytes[i] & 0xFF);
            if (digits.length() == 1) {
                hex = hex + "0" + digits;
                continue;
            }
            hex = hex + digits;
        }
    }

    public static String decrypt(String hex) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec("0000000000000000".getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec("1234567890123456".getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // Mode 2 is Cipher.DECRYPT_MODE. Any failure, such as corrupted cipher text, is
            // printed and makes the method return null.
            cipher.init(2, secretKeySpec, ivParameterSpec);
            byte[] plainBytes = cipher.doFinal(hexStr2Bytes(hex));
            return new String(plainBytes);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String text) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec("0000000000000000".getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec("1234567890123456".getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // Mode 1 is Cipher.ENCRYPT_MODE. The text's bytes use the platform default charset,
            // which matches the new String call in decrypt.
            cipher.init(1, secretKeySpec, ivParameterSpec);
            byte[] cipherBytes = cipher.doFinal(text.getBytes());
            return byte2HexStr(cipherBytes);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public static byte[] hexStr2Bytes(String hex) {
        System.out.println("in len :" + hex.length());
        char[] chars = hex.toCharArray();
        byte[] bytes = new byte[hex.length() / 2];
        for (int index = 0;; index++) {
            if (index >= bytes.length) {
                System.out.println("out len :" + bytes.length);
                System.out.println("ddd" + Arrays.toString(bytes));
                return bytes;
            }
            int i = index * 2;
            // Expects uppercase digits, as byte2HexStr emits. For example, "A1" gives 10*16+1 =
            // 161, stored as byte -95. An odd trailing character is dropped because the array is
            // half the input length.
            bytes[index] = (byte) ("0123456789ABCDEF".indexOf(chars[i]) * 16 + "0123456789ABCDEF".indexOf(chars[i + 1]) & 0xFF);
        }
    }

    public static String str2HexStr(String text) {
        char[] digits = "0123456789ABCDEF".toCharArray();
        StringBuilder stringBuilder = new StringBuilder("");
        byte[] bytes = text.getBytes();
        for (int i = 0;; i++) {
            if (i >= bytes.length)
                return stringBuilder.toString();
            // Emits the high nibble and then the low nibble of each byte, so 'A' (0x41) gives
            // "41".
            stringBuilder.append(digits[(bytes[i] & 0xF0) >> 4]);
            stringBuilder.append(digits[bytes[i] & 0xF]);
        }
    }
}
