/*
 * Lets an AppCompatActivity pick one image or video, copy it into the app's cache directory and
 * report the copied File through a callback. pickImage or pickVideo stores the caller's callback,
 * clears the other one, and checks the read permission first. It then opens the system photo
 * picker, or falls back to a chain of document/content/pick intents. Every result handler routes
 * the returned Uri by which callback is non-null, always checking the video callback first.
 * copyImage or copyVideo streams the content on a background thread and calls back on the UI
 * thread. Because it registers activity-result launchers, the object must be constructed before
 * the activity reaches STARTED.
 */
package app.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MediaPicker {
    /**
     * Receives the result of pickImage. Both methods are called on the main thread, either from a
     * launcher result or through runOnUiThread after the copy.
     */
    public interface ImageCallback {
        /** 回调时返回复制完成后的文件 */
        void onFileReady(File file);
        /**
         * msg is a short human-readable reason, such as no selection, denied permission, no picker
         * app, or a copy failure with the exception message appended.
         */
        void onError(String msg);
    }
    public interface VideoCallback {
        /** 回调时返回复制完成后的文件 */
        void onFileReady(File videoPath);
        void onError(String msg);
    }

    /**
     * Used to register the launchers, check permissions, open the ContentResolver, find cache
     * directories and post callbacks to the UI thread.
     */
    private final AppCompatActivity activity;
    /**
     * Set on the worker thread to the destination file before any bytes are written, so they can
     * name a file whose copy is still running or failed.
     */
    private File imageFile,videoFile;
    /**
     * pickImage nulls videoCallback and pickVideo nulls imageCallback, so at most one is set by
     * those calls and the shared handlers know which media type was requested.
     */
    private ImageCallback imageCallback;
    private VideoCallback videoCallback;

    // 缓存待执行的权限操作
    private Runnable pendingImageAction = null;
    /**
     * Holds the action to run once the permission dialog grants access. Each request sets one and
     * clears the other, and the permission handler clears the one it runs.
     */
    private Runnable pendingVideoAction = null;

    // 选择器都用 ActivityResultLauncher
    private final ActivityResultLauncher<PickVisualMediaRequest> imagePickLauncher;
    /**
     * Registered with GetContent; its handler routes a Uri exactly like the photo picker's
     * handler.
     */
    private final ActivityResultLauncher<?> videoPickLauncher;
    /**
     * Receives results from the image intent fallbacks in launchImagePicker (OPEN_DOCUMENT,
     * GET_CONTENT or PICK).
     */
    private ActivityResultLauncher<Intent> imageIntentLauncher;
    /**
     * Receives results from the video intent fallbacks in launchVideoPicker.
     */
    private ActivityResultLauncher<Intent> videoIntentLauncher;
    // 权限请求
    private final ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * Registers five launchers in this order: photo picker, GetContent, permissions, video
     * intents, image intents. Their result lambdas read the callback fields at delivery time, not
     * at registration time.
     */
    public MediaPicker(AppCompatActivity activity) {
        this.activity = activity;

        // 系统照片选择器（图片和视频共用）
        imagePickLauncher = activity.registerForActivityResult(
                new PickVisualMedia(),
                uri -> {
                    // A null Uri means the picker was dismissed without a choice. The error then
                    // goes to whichever callback is active.
                    if (uri != null) {
                        // Because pickVideo also uses this launcher, the video check must come
                        // first. If both callbacks were set, the Uri would be copied as a video.
                        if (videoCallback != null) {
                            copyVideo(uri);
                        } else if (imageCallback != null) {
                            copyImage(uri);
                        }
                    } else {
                        if (videoCallback != null) {
                            videoCallback.onError("未选择视频");
                        } else if (imageCallback != null) {
                            imageCallback.onError("未选择图片");
                        }
                    }
                }
        );

        // 另一个返回 Uri 的选择器（图片和视频共用）
        videoPickLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null) {
                        if (videoCallback != null) {
                            copyVideo(uri);
                        } else if (imageCallback != null) {
                            copyImage(uri);
                        }
                    } else {
                        if (videoCallback != null) {
                            videoCallback.onError("未选择视频");
                        } else if (imageCallback != null) {
                            imageCallback.onError("未选择图片");
                        }
                    }
                }
        );

        // 权限
        permissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                perms -> {
                    // ok ends false as soon as any requested permission is denied. An empty result
                    // map leaves it true, so the pending action runs.
                    boolean ok = true;
                    for (boolean granted : perms.values()) {
                        if (!granted) {
                            ok = false; break;
                        }
                    }
                    if (ok) {
                        // 先执行视频
                        if (pendingVideoAction != null) {
                            pendingVideoAction.run();
                            pendingVideoAction = null;
                        }
                        // 否则执行图片
                        else if (pendingImageAction != null) {
                            pendingImageAction.run();
                            pendingImageAction = null;
                        }
                    } else {
                        // On denial the pending action stays stored, and the error is reported to
                        // the active callback, video first.
                        if (videoCallback != null) {
                            videoCallback.onError("未获得读取视频的权限");
                        } else if (imageCallback != null) {
                            imageCallback.onError("未获得读取图片的权限");
                        }
                    }
                }
        );

// 添加视频Intent的启动器
        videoIntentLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A successful pick needs RESULT_OK, a non-null result Intent and a non-null
                    // data Uri. Every other combination ends in onError.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                copyVideo(uri);
                            } else if (videoCallback != null) {
                                videoCallback.onError("未选择视频");
                            }
                        } else if (videoCallback != null) {
                            videoCallback.onError("未选择视频");
                        }
                    } else {
                        if (videoCallback != null) {
                            videoCallback.onError("选择视频取消或失败");
                        }
                    }
                }
        );

// 添加图片Intent的启动器
        imageIntentLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null) {
                                copyImage(uri);
                            } else if (imageCallback != null) {
                                imageCallback.onError("未选择图片");
                            }
                        } else if (imageCallback != null) {
                            imageCallback.onError("未选择图片");
                        }
                    } else {
                        if (imageCallback != null) {
                            imageCallback.onError("选择图片取消或失败");
                        }
                    }
                }
        );

    }

    // ───────────────────────────────── 权限 ─────────────────────────────────

    private void requestImagePermission(Runnable onGranted) {
        // On API 33 (TIRAMISU) and later the media-specific READ_MEDIA_IMAGES permission is
        // requested. Older releases use READ_EXTERNAL_STORAGE.
        String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String p : perms) {
            // The first missing permission triggers a request for the whole array and returns.
            // onGranted then runs later from the permission handler. If everything is already
            // granted, onGranted runs immediately, on the calling thread.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                pendingImageAction = onGranted;
                pendingVideoAction = null;
                permissionLauncher.launch(perms);
                return;
            }
        }
        onGranted.run();
    }

    private void requestVideoPermission(Runnable onGranted) {
        // Same as requestImagePermission, but with READ_MEDIA_VIDEO on API 33 and later. It stores
        // onGranted in the video slot.
        String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                pendingVideoAction = onGranted;
                pendingImageAction = null;
                permissionLauncher.launch(perms);
                return;
            }
        }
        onGranted.run();
    }

    // ───────────────────────────────── 拷贝图片 ─────────────────────────────────

    private void copyImage(Uri imageUri) {
        // Guards against a null Uri, although the shown callers only pass a non-null Uri.
        if (imageUri == null) {
            if (imageCallback != null) imageCallback.onError("图片 URI 为空");
            return;
        }
        // Copying runs on a new plain thread so that content reads and file writes stay off the
        // main thread. Every outcome is posted back with runOnUiThread.
        new Thread(() -> {
            InputStream in = null;
            OutputStream out = null;
            try {
                // 从 ContentResolver 打开输入流
                in = activity.getContentResolver().openInputStream(imageUri);
                // openInputStream can return null for some providers. Throwing here sends that
                // case through the same catch path as other failures.
                if (in == null) {
                    throw new IOException("无法打开输入流");
                }

                // 应用私有 cache 目录
                File cacheDir = activity.getExternalCacheDir();
                // getExternalCacheDir returns null when shared storage is unavailable, so the
                // internal cache directory is used instead.
                if (cacheDir == null) {
                    cacheDir = activity.getCacheDir();
                }
                // For a Uri of type image/png the name becomes
                // "PHOTO_<yyyyMMdd_HHmmss>_<0–9999>.png". An unknown type gives a .jpg suffix.
                String name = imageFileName(extensionOf(imageUri,false));

                File copiedImage = new File(cacheDir, name);
                imageFile = copiedImage;
                out = new FileOutputStream(copiedImage);

                int len;
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. Only the len bytes
                // actually read are written from the buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();

                // 回到主线程回调 onFileReady
                activity.runOnUiThread(() -> {
                    if (imageCallback != null) {
                        imageCallback.onFileReady(copiedImage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    if (imageCallback != null) {
                        imageCallback.onError("复制图片失败: " + e.getMessage());
                    }
                });
            } finally {
                // Runs after success or failure. Both streams are closed here, and the null checks
                // cover a failure before either stream was opened.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }).start();
    }
// ───────────────────────────────── 拷贝视频 ─────────────────────────────────

    private void copyVideo(Uri videoUri) {
        // Mirror of copyImage for video. It writes a VIDEO_ file, uses mp4 when the type is
        // unknown, and reports through videoCallback.
        if (videoUri == null) {
            if (videoCallback != null) videoCallback.onError("视频 URI 为空");
            return;
        }
        new Thread(() -> {
            InputStream in = null;
            OutputStream out = null;
            try {
                // 从 ContentResolver 打开输入流
                in = activity.getContentResolver().openInputStream(videoUri);
                if (in == null) {
                    throw new IOException("无法打开输入流");
                }

                // 应用私有 cache 目录
                File cacheDir = activity.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = activity.getCacheDir();
                }
                String name = videoFileName(extensionOf(videoUri,true));

                File copiedVideo = new File(cacheDir, name);
                videoFile = copiedVideo;
                out = new FileOutputStream(copiedVideo);

                int len;
                byte[] buf = new byte[8192];
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();

                // 回到主线程回调 onFileReady
                activity.runOnUiThread(() -> {
                    if (videoCallback != null) {
                        videoCallback.onFileReady(copiedVideo);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    if (videoCallback != null) {
                        videoCallback.onError("复制视频失败: " + e.getMessage());
                    }
                });
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }).start();
    }

    // ───────────────────────────────── 辅助 ─────────────────────────────────

    private String imageFileName(String ext) {
        // Second-level timestamp plus a random number from 0 to 9999, so two picks in the same
        // second rarely collide. Each call builds its own SimpleDateFormat.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        return "PHOTO_" + ts + "_" + new Random().nextInt(10_000) + "." + ext;
    }

    private String videoFileName(String ext) {
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        return "VIDEO_" + ts + "_" + new Random().nextInt(10_000) + "." + ext;
    }

    /** 根据 Uri 的 MIME 类型拿到后缀，读不到时视频默认 mp4，图片默认 jpg */
    private String extensionOf(Uri uri, boolean isVideo) {
        // getType can return null, and MimeTypeMap can return null for an unmapped type. For
        // example, "video/quicktime" gives "mov", and a null type gives "mp4" for video or "jpg"
        // for images.
        String mime = activity.getContentResolver().getType(uri);
        String ext = mime != null
                ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
                : "";
        if(ext==null || ext.isEmpty()){
            return isVideo? "mp4" :"jpg";
        }
        return ext;
    }

    private boolean canResolve(Intent intent) {
        // resolveActivity returns null when no installed activity can handle the intent. The
        // fallback chains use that to move to the next intent.
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * Tries OPEN_DOCUMENT, then GET_CONTENT, then PICK on the external MediaStore images
     * collection. It launches the first one that resolves, and all three report to
     * imageIntentLauncher. If none resolves, onError is called synchronously.
     */
    private void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (canResolve(intent)) {
            imageIntentLauncher.launch(intent);
        } else {
            // 尝试 GET_CONTENT
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");
            if (canResolve(getContentIntent)) {
                imageIntentLauncher.launch(getContentIntent);
            } else {
                // 尝试 PICK
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                if (canResolve(pickIntent)) {
                    imageIntentLauncher.launch(pickIntent);
                } else {
                    if (imageCallback != null) {
                        imageCallback.onError("没有找到可以选择图片的应用");
                    }
                }
            }
        }
    }


    private void launchVideoPicker() {
        // 先使用ACTION_OPEN_DOCUMENT
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (canResolve(intent)) {
            videoIntentLauncher.launch(intent);
        } else {
            // 尝试使用GET_CONTENT作为备选
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("video/*");

            if (canResolve(getContentIntent)) {
                videoIntentLauncher.launch(getContentIntent);
            } else {
                // 尝试PICK
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setDataAndType(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        "video/*");

                if (canResolve(pickIntent)) {
                    videoIntentLauncher.launch(pickIntent);
                } else {
                    if (videoCallback != null) {
                        videoCallback.onError("没有找到可以选择视频的应用");
                    }
                }
            }
        }
    }

    // ───────────────────────────────── 公开 API ─────────────────────────────────

    /** 选取并拷贝图片；回调内 File 可直接用。 */
    public void pickImage(ImageCallback cb) {
        // The callback must be stored before the permission request, because the permission
        // handler and the picker handler read it later.
        this.imageCallback = cb;
        this.videoCallback = null;
        requestImagePermission(() -> {
            // Uses the system photo picker when the device offers one. Otherwise it uses the
            // intent fallback chain.
            if (PickVisualMedia.isPhotoPickerAvailable(activity)) {
                PickVisualMediaRequest req =
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(PickVisualMedia.ImageOnly.INSTANCE)
                                .build();
                imagePickLauncher.launch(req);
            } else {
                launchImagePicker();
            }
        });
    }

    /** 选取并拷贝视频；回调内 File 可直接用。 */
    public void pickVideo(VideoCallback cb) {
        // Clearing imageCallback makes the shared handlers treat the next result as a video.
        this.videoCallback = cb;
        this.imageCallback = null;

        requestVideoPermission(() -> {
            if (PickVisualMedia.isPhotoPickerAvailable(activity)) {
                PickVisualMediaRequest req =
                        new PickVisualMediaRequest.Builder()
                                .setMediaType(PickVisualMedia.VideoOnly.INSTANCE)
                                .build();
                // The video request goes through imagePickLauncher with VideoOnly. Its handler
                // sends the Uri to copyVideo because videoCallback is the one that is set.
                imagePickLauncher.launch(req);
            } else {
                launchVideoPicker();
            }
        });
    }

}
