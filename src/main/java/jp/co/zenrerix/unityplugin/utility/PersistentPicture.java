/*
 * Copies an image file given by path into a per-app folder under the shared Pictures directory and
 * registers the copy with the media store. A caller sets the path with setSource and then calls
 * copyFileIntoPictureDirectory. Both steps share the stored sourceUri, along with the activity
 * taken from Unity. If the write-storage permission is missing, the copy waits for a permission
 * request whose result arrives in onRequestPermissionsResult, which copies the same sourceUri if
 * permission is granted. Each copy gets a new timestamped name that keeps the source's extension.
 */
package jp.co.zenrerix.unityplugin.utility;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 写真を永続化するためのクラス
 *
 */
public class PersistentPicture implements ActivityCompat.OnRequestPermissionsResultCallback {

    /** パーミッション要求の識別コード */
    private final static int PERMISSION_REQUESTCODE = 0;
    /** 永続化に必要なパーミッション */
    private final static String REQUIRED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** MIME-Type（違いは不明） */
    private final static String IMAGE_MIME_TYPE = "image/png";
    /** 日時フォーマッタ */
    private final static SimpleDateFormat DATETIME_FORMAT =
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /** Android端末のコンテキスト */
    private Activity      activity;
    /** 端末に永続化する写真をURI形式で保持する */
    private Uri           sourceUri;

    /**
     * 要求した{@link REQUIRED_PERMISSION}の結果を受け取る
     *
     * @param requestCode   要求コード
     * @param permission    要求したパーミッション
     * @param grantResults  結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permission,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUESTCODE:
                // Only the first result is checked, since exactly one permission is requested; an
                // empty array, as when a request is interrupted, counts as denied.
                boolean isGranted = grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // 許諾されたのであれば、写真を永続化する
                if (isGranted) {
                    copyImage(activity, sourceUri);
                } else {
                    Toast.makeText(activity, "permission required", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 永続化に必要なURIパスを設定する
     *
     * @param path  URIパス
     */
    public void setSource(String path) {
        // The path set here is later read back as a file path through the URI's string form, so it
        // should be a plain filesystem path.
        sourceUri = Uri.parse(path);
    }

    /**
     * 写真を、端末の写真ディレクトリへコピーする。
     */
    public void copyFileIntoPictureDirectory() {
        copyFileIntoPictureDirectory(sourceUri);
    }

    private void copyFileIntoPictureDirectory(@NonNull final Uri src) {

        // The activity is fetched from Unity only once and kept for the permission callback, which
        // has no other way to reach it.
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }

        // パーミッションが付与されているか確認する
        boolean isGranted = ContextCompat.checkSelfPermission(
                activity.getApplicationContext(), REQUIRED_PERMISSION)
                == PackageManager.PERMISSION_GRANTED;

        if (isGranted) {
            // パーミッションがあるのなら、そのまま写真をコピーする
            copyImage(activity, sourceUri);
        } else {
            // パーミッションが無いので、パーミッションを許諾してもらう
            ActivityCompat.requestPermissions(activity, new String[]{REQUIRED_PERMISSION}, PERMISSION_REQUESTCODE);
        }
    }

    private void copyImage(@NonNull final Activity activity, @NonNull Uri src) {
        File dest = generateDestinationFilepath(activity, src);

        // On an I/O error a failure toast is shown and the media store is left untouched; only a
        // finished copy is registered.
        try {
            // 写真を一旦コピーする
            transferFile(new File(src.toString()), dest);
            Toast.makeText(activity, "Save success.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, "Save failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        // contentresolverへの登録でOKかなって思いつつ登録
        registerIntoContentResolver(activity, dest.toString());
    }

    private File generateDestinationFilepath(@NonNull final Activity activity, @NonNull final Uri src) {
        File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        String fileName = src.getLastPathSegment();
        // The extension is taken from the last dot, so "a.b.jpg" gives ".jpg"; a name with no dot
        // makes lastIndexOf return -1, and substring then throws.
        String fileExtension = fileName.substring(fileName.lastIndexOf('.'));
        String destFilename = generateFilename(fileExtension);
        return new File(destDir, destFilename);
    }

    private String generateFilename(@NonNull final String extension) {
        Calendar cal = Calendar.getInstance();
        // The pattern gives 14 digits down to the second, with hours written 00 to 23.
        String datetime = DATETIME_FORMAT.format(cal.getTime());
        // For example, the extension ".png" gives "IMG_" followed by the 14 timestamp digits and
        // ".png".
        return "IMG_" + datetime + extension;
    }

    private void transferFile(@NonNull final File src, @NonNull final File dst) throws IOException {
        try (FileChannel iChannel = new FileInputStream(src).getChannel();
             FileChannel oChannel = new FileOutputStream(dst).getChannel()) {

            // transferTo copies from position 0 for the input's full size; both channels close
            // when the try block ends, even on error.
            iChannel.transferTo(0, iChannel.size(), oChannel);
        }
    }

    private void registerIntoContentResolver(@NonNull final Activity ctx,
                                             @NonNull final String path) {
        // コピーした写真をメディアストアに登録する
        ContentValues value = new ContentValues();
        value.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
        // DATA holds the absolute path of the copy, which is how the media store finds the file.
        value.put(MediaStore.Images.ImageColumns.DATA, path);
        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
    }
}
