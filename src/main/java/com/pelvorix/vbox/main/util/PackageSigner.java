/*
 * Computes the lowercase hex MD5 of a package's first signing certificate and logs it. It returns
 * null if the package lookup or hashing fails.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSigner
{   
	public static String getAppSignature(Context context, String packageName) {
    try {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Only signatures[0] is hashed, so a package with several signers yields the fingerprint
        // of the first one alone.
        String str= md5Hex(packageInfo.signatures[0].toByteArray());
        Log.e("获取应用签名",packageName+"__"+str);
        return str;
    } catch (Exception e) {
        Log.e("获取应用签名","异常__"+e);
        return null;
    }
}
 
private static String md5Hex(byte[] data)
throws NoSuchAlgorithmException
{
    MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
    localMessageDigest.update(data);
    return toHex(localMessageDigest.digest());
}
 
public static String toHex(byte[] bytes)
{
    // Null input returns null rather than an empty string.
    if (bytes != null)
    {
        StringBuilder localStringBuilder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF maps the signed byte to 0–255, and single digits get a leading
            // zero, e.g. byte -1 gives ff and 10 gives 0a.
            String str = Integer.toString(bytes[i] & 0xFF, 16);
            if (str.length() == 1) {
                str = '0' + str;
            }
            localStringBuilder.append(str);
        }
        return localStringBuilder.toString();
    }
    return null;
}   
    
}
