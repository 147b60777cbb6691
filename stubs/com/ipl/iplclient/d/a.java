// Stand-in for the ipl client's obfuscated checksum com.ipl.iplclient.d.a: a(byte[]) is the MD5
// digest of the bytes written in base 36 and left-padded to 25 characters [0-9a-z].
package com.ipl.iplclient.d;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class a {

    public static String a(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(new BigInteger(1, digest).toString(36));
            while (sb.length() < 25) {
                sb.insert(0, '0');
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
