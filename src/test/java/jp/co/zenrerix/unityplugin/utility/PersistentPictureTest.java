/*
 * Checks PersistentPicture under Robolectric: with the write permission it copies the source into
 * Pictures/<package name>, names the copy after the save time, registers it with MediaStore and
 * shows a toast. Without the permission it asks for it first and copies only after a granted
 * result. Before each test, a small file is written in a temporary folder and set as the source,
 * and the copies are found by listing that public directory.
 */
package jp.co.zenrerix.unityplugin.utility;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersistentPictureTest {
    /**
     * The bytes are written as the source and compared byte for byte with the copy.
     */
    private static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G'};

    /**
     * The rule makes a new temporary folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final PersistentPicture plugin = new PersistentPicture();
    private Activity activity;

    @Before
    public void startGame() throws IOException {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File source = folder.newFile("shot.png");
        Files.write(source.toPath(), PICTURE);
        plugin.setSource(source.getPath());
    }

    /**
     * listFiles returns null when the directory was never made, so this gives an empty array and a
     * count of 0 instead of a NullPointerException.
     */
    private File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName()).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * The format gives the same 14 digits as the saved file name, so the strings can be compared.
     */
    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    @Test
    public void withThePermissionThePictureIsCopiedUnderItsSaveTimeAndRegistered() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        String before = now();
        plugin.copyFileIntoPictureDirectory();
        String after = now();

        File[] files = saved();
        assertEquals(1, files.length);
        // The name must be IMG_, then exactly 14 digits, then .png, for example
        // IMG_20240131235959.png.
        Matcher name = Pattern.compile("IMG_(\\d{14})\\.png").matcher(files[0].getName());
        assertTrue(name.matches());
        // The name is the save time with hours 00 to 23, so it sorts between the times around it.
        assertTrue(name.group(1).compareTo(before) >= 0 && name.group(1).compareTo(after) <= 0);
        assertArrayEquals(PICTURE, Files.readAllBytes(files[0].toPath()));
        assertEquals("Save success.", ShadowToast.getTextOfLatestToast());
        // Only the first insert is checked; it must target the external images table and point at
        // the copied file.
        InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(files[0].getPath(), values.getAsString(MediaStore.Images.ImageColumns.DATA));
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void aMissingSourceFailsToSave() {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // This file is never created in the folder, so the copy fails and the failure toast is
        // shown.
        plugin.setSource(new File(folder.getRoot(), "gone.png").getPath());
        plugin.copyFileIntoPictureDirectory();
        assertEquals("Save failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndTheGrantCopies() {
        plugin.copyFileIntoPictureDirectory();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Request code 0 is the one the plug-in uses, and onRequestPermissionsResult below must be
        // given the same code to act.
        assertEquals(0, request.requestCode);
        assertEquals(0, saved().length);

        plugin.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(1, saved().length);
    }

    @Test
    public void anotherRequestCodeADenialOrAnEmptyResultCopiesNothing() {
        plugin.copyFileIntoPictureDirectory();
        String[] asked = {WRITE_EXTERNAL_STORAGE};

        plugin.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        plugin.onRequestPermissionsResult(0, asked, new int[]{PERMISSION_DENIED});
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("permission required", ShadowToast.getTextOfLatestToast());
        plugin.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("permission required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }
}
