/*
 * Tests HDUtil: the launcher intent must start it and make it the current Unity activity, GetCode
 * must hash the signing certificate, and SettingUp must hash an APK's entries with key and salt or
 * return error strings. The apk helper writes small zip files into a per-test temporary folder,
 * and base64Line builds the expected strings.
 */
package honeydew.com.hdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HDUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsHDUtilAsTheUnityActivity() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HDUtil.class.getName(), launch.getComponent().getClassName());

        HDUtil activity = Robolectric.buildActivity(HDUtil.class, launch).setup().get();
        // Creating the activity must register it as the running game activity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void getCodeHashesTheFirstCertificate() throws Exception {
        byte[] cert = {1, 2, 3, 4, 5};
        // Installs two signatures; only the first one's SHA-1 is expected back.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature(cert), new Signature(new byte[] {9})};

        assertEquals(base64Line(MessageDigest.getInstance("SHA1").digest(cert)), HDUtil.GetCode(context));

        // A context naming a package that is not installed must give "empty".
        Context unknown = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        assertEquals("empty", HDUtil.GetCode(unknown));
    }

    @Test
    public void settingUpHashesSaltKeyAndBothEntries() throws Exception {
        byte[] dll = "dll".getBytes(StandardCharsets.UTF_8);
        byte[] dex = "dex".getBytes(StandardCharsets.UTF_8);
        // Entry contents come from the helper, so the dll entry holds "dll" and classes.dex holds
        // "dex", matching the bytes above.
        String apk = apk("game.apk", "AndroidManifest.xml", "assets/bin/Data/Managed/Assembly-CSharp.dll", "classes.dex");

        // The expected value is a SHA-1 over salt, then key, then the Base64 line of the dll
        // digest, then that of the dex digest, all UTF-8; changing the order changes the digest.
        MessageDigest expected = MessageDigest.getInstance("SHA1");
        expected.update("salt".getBytes(StandardCharsets.UTF_8));
        expected.update("key".getBytes(StandardCharsets.UTF_8));
        expected.update(base64Line(MessageDigest.getInstance("SHA1").digest(dll)).getBytes(StandardCharsets.UTF_8));
        expected.update(base64Line(MessageDigest.getInstance("SHA1").digest(dex)).getBytes(StandardCharsets.UTF_8));

        assertEquals(base64Line(expected.digest()), HDUtil.SettingUp(context, apk, "key", "salt"));
    }

    @Test
    public void settingUpRejectsWrongArchives() throws Exception {
        // An archive without AndroidManifest.xml gives -1; one with the manifest but no
        // Assembly-CSharp.dll and a second dex gives -2; a path to no file gives "failed".
        assertEquals("error status -1", HDUtil.SettingUp(context, apk("a.apk", "classes.dex"), "key", "salt"));
        assertEquals("error status -2",
                HDUtil.SettingUp(context, apk("b.apk", "AndroidManifest.xml", "classes.dex", "classes2.dex"), "key", "salt"));
        assertEquals("failed", HDUtil.SettingUp(context, new File(folder.getRoot(), "none.apk").getPath(), "key", "salt"));
    }

    private static String base64Line(byte[] bytes) {
        // A 20-byte SHA-1 digest encodes to 28 characters, so each expected value is a single line
        // plus one newline.
        return Base64.getEncoder().encodeToString(bytes) + "\n";
    }

    // Each entry holds the last part of its name after a '.', lower-cased.
    private String apk(String name, String... entries) throws Exception {
        // newFile fails if the name already exists, so each call within a test needs its own name.
        File file = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.substring(entry.lastIndexOf('.') + 1).toLowerCase().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file.getPath();
    }
}
