/*
 * Produces Base64 SHA-1 fingerprints for a Unity Android app: GetCode hashes the running package's
 * signing certificate, and SettingUp hashes a salt, a key and chosen entries of the APK at the
 * given path. The two static methods share no state, and caught failures come back as fixed
 * strings.
 */
package honeydew.com.hdutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class HDUtil extends UnityPlayerActivity {

    public static String GetCode(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        // Returned unchanged if either caught exception occurs.
        String cert = "empty";

        try {

        packageInfo = pm.getPackageInfo(packageName, flags);
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is hashed, so other signers do not affect the result.
        Signature certSignature = signatures[0];

            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            msgDigest.update(certSignature.toByteArray());
            // A 20-byte digest becomes 28 Base64 characters, and Base64.DEFAULT adds a trailing
            // newline.
            cert = Base64.encodeToString(msgDigest.digest(), Base64.DEFAULT);

        } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
        }
        
        return  cert;
    }

    // SHA1 over salt, privateKey and the Base64 SHA1 digests of assembly-csharp.dll and classes.dex in the APK
    public static String SettingUp(Context context, String apk, String privateKey, String salt) {
        try (JarFile file = new JarFile(apk)) {
            JarEntry entry = file.getJarEntry("AndroidManifest.xml");
            // The manifest is only checked for presence and is not hashed.
            if(entry == null)
                return "error status -1";

            MessageDigest DIGEST_SHA1 = MessageDigest.getInstance("SHA1");

            // The salt goes in before the key, so swapping the two arguments changes the result.
            DIGEST_SHA1.update(salt.getBytes("utf-8"));
            DIGEST_SHA1.update(privateKey.getBytes("utf-8"));

            Enumeration<JarEntry> e = file.entries();
            int cnt = 0;

            // Entries are folded in the archive's enumeration order, so that order matters as well
            // as the contents.
            while (e.hasMoreElements()) {
                entry = e.nextElement();

                if (entry.isDirectory() || entry.getName().contains(".DS_Store"))
                    continue;

                String lowerName = entry.getName().toLowerCase();

                // The case-insensitive substring test also matches paths such as
                // assets/classes.dex.bak.
                if( !lowerName.contains("assembly-csharp.dll") && !lowerName.contains("classes.dex") )
                    continue;

                InputStream is = file.getInputStream(entry);
                MessageDigest DIGEST_DATA = MessageDigest.getInstance("SHA1");
                byte[] buf = new byte[1024];
                for ( ; ; ) {
                    int nread = is.read(buf, 0, buf.length);
                    if (nread == -1)
                        break;
                    DIGEST_DATA.update(buf, 0, nread);
                }
                is.close();
                // The file adds the UTF-8 text of its Base64 digest, newline included, not the raw
                // bytes.
                DIGEST_SHA1.update(Base64.encodeToString(DIGEST_DATA.digest(), Base64.DEFAULT).getBytes("utf-8"));
                ++cnt;
            }

            // Exactly two matches are required, so a missing or extra match is rejected.
            if(cnt != 2)
                return "error status -2";

            return Base64.encodeToString(DIGEST_SHA1.digest(), Base64.DEFAULT);

        } catch(IOException err) {
            Log.i("HDUTIL", err.toString());
        } catch(NoSuchAlgorithmException err) {
            Log.i("HDUTIL", err.toString());
        }

        // Reached only after an I/O or algorithm error has been logged.
        return "failed";
    }
}
