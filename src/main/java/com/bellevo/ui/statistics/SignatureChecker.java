/*
 * Provides three install-scoped identifiers. The first is a short signature tag derived from the
 * app's first signing certificate. The second is a random UUID token created on first request. The
 * third is a first-launch time taken from the modification time of a hidden file on external
 * storage. The tag and the token are stored in the private "global_config" preferences, and each
 * getter returns the stored value when present, computing and storing it only when it is missing.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.mobula.reportsdk.c;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.EditorCommitHelper;
import com.ipl.iplclient.d.a;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SignatureChecker {

    private static final String TAG = "SignatureChecker";

    public static final String SIGNATURE_TAG_OPDAR = "r1";
    public static final String SIGNATURE_TAG_DXR = "r2";
    public static final String SIGNATURE_TAG_OPDAD = "d1";
    public static final String SIGNATURE_TAG_DXD = "d2";
    /**
     * These are compared with the value a.a returns for the first signing certificate; each maps
     * to the tag constant with the same suffix.
     */
    public static final String SIGNATURE_CHECKSUM_OPDAR = "757t9296uoa8tvegwr8ztj0rh";
    public static final String SIGNATURE_CHECKSUM_DXR = "3ya3kmvchr0sy572vwothpb3c";
    public static final String SIGNATURE_CHECKSUM_OPDAD = "6w304eg7po98989y85j1xv24e";
    public static final String SIGNATURE_CHECKSUM_DXD = "6q2f72pbvsundumlbh8qo54ta";

    private static final String PREFS_FILE = "global_config";
    private static final String PREFS_KEY_SIGNATURE_TAG = "stag";
    private static final String PREFS_KEY_UUID_TOKEN = "uuid_token";
    /**
     * Resolved once when the class loads, from the external storage directory at that moment.
     */
    private static String ESVBOX_LAUNCHTIME_HIDDEN_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.esvbox_launch";

    public static String getSignatureTag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String signatureTag = sharedPreferences.getString(PREFS_KEY_SIGNATURE_TAG, "");
        // Only an empty stored tag triggers the lookup, so once a tag is stored, later calls just
        // read preferences.
        if (TextUtils.isEmpty(signatureTag)) {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // A missing package returns the empty string and stores nothing, so the next call
            // tries again.
            if (packageInfo == null) {
                return signatureTag;
            }

            Signature[] signatures = packageInfo.signatures;
            c.a(TAG, "signatures" + signatures);
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is used; any later entries in the array are ignored.
                Signature signature = packageInfo.signatures[0];
                byte[] certByte = signature.toByteArray();
                final String cksum = a.a(certByte);
                c.a(TAG, "signature checksum: " + cksum);

                // A null checksum leaves the tag empty and unstored, so the lookup repeats on the
                // next call.
                if (cksum != null) {
                    if (SIGNATURE_CHECKSUM_OPDAR.equals(cksum)) {
                        signatureTag = SIGNATURE_TAG_OPDAR;
                    } else if (SIGNATURE_CHECKSUM_DXR.equals(cksum)) {
                        signatureTag = SIGNATURE_TAG_DXR;
                    } else if (SIGNATURE_CHECKSUM_OPDAD.equals(cksum)) {
                        signatureTag = SIGNATURE_TAG_OPDAD;
                    } else if (SIGNATURE_CHECKSUM_DXD.equals(cksum)) {
                        signatureTag = SIGNATURE_TAG_DXD;
                    } else {
                        // Unknown checksums fall back to their first five characters; for example,
                        // a checksum beginning "k3m9q..." is stored as the tag "k3m9q".
                        signatureTag = cksum.substring(0, 5);
                    }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(PREFS_KEY_SIGNATURE_TAG, signatureTag);
                    EditorCommitHelper.commit(editor);
                }
            }
        }
        return signatureTag;
    }

    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(PREFS_KEY_UUID_TOKEN, "");
        // The first call on a fresh preferences file generates a random UUID (a 36-character
        // hyphenated string) and stores it. Every later call returns that same string until the
        // preferences are cleared.
        if (!TextUtils.isEmpty(token)) {
            EsLog.e("getToken---", token);
            return token;
        } else {
            token = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFS_KEY_UUID_TOKEN, token);
            EditorCommitHelper.commit(editor);
            EsLog.e("getToken", token);
            return token;
        }

    }

    public static long getFirstLaunchTime() {
        // Stays 1 when creating the file throws IOException, so callers then get 1 rather than a
        // real time.
        long lastModified = 1L;
        File hiddenFile = new File(ESVBOX_LAUNCHTIME_HIDDEN_FILE);
        if (hiddenFile.exists()) {
            lastModified = hiddenFile.lastModified();
        } else {
            try {
                // Creating the file stamps it with the current time, which later calls read back
                // as the first launch time.
                hiddenFile.createNewFile();
                lastModified = hiddenFile.lastModified();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lastModified;
    }
}
