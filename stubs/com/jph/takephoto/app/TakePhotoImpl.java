// Stand-in for TakePhoto 4.x TakePhotoImpl (not served): capture, pick and crop through the system's
// camera, picker and crop activities; the host forwards onActivityResult; chosen files come back as TResult.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.uitl.IntentUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike TakePhoto, which opens its own album screen for several pictures and can crop in a screen
 * of its own, this stub uses only the system camera, picker and crop activities.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQ_CAPTURE = 0x7a01, REQ_PICK = 0x7a02, REQ_CROP = 0x7a03;
    private static final int GRANT = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compress;
    private TakePhotoOptions options;
    private CropOptions crop;
    private File target, captureFile, cropTarget;
    private int limit;
    private final List<Uri> queue = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onPickFromCapture(Uri outPutUri) { capture(outPutUri, null); }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) { capture(outPutUri, options); }

    public void onPickMultiple(int limit) { pick(multiple(), null, null, limit); }

    public void onPickMultipleWithCrop(int limit, CropOptions options) { pick(multiple(), null, options, limit); }

    public void onPickFromGallery() { pick(gallery(), null, null, 1); }

    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) { pick(gallery(), outPutUri, options, 1); }

    public void onPickFromDocuments() { pick(documents(), null, null, 1); }

    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) { pick(documents(), outPutUri, options, 1); }

    /** Compression runs synchronously before the result is reported, so no progress dialog is shown. */
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) { compress = config; }

    public void setTakePhotoOptions(TakePhotoOptions options) { this.options = options; }

    /** Keeps a pending capture or crop across the host being recreated meanwhile. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("takephoto.compress", compress);
        outState.putSerializable("takephoto.options", options);
        outState.putSerializable("takephoto.crop", crop);
        outState.putSerializable("takephoto.files", new File[]{target, captureFile, cropTarget});
        outState.putInt("takephoto.limit", limit);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey("takephoto.files")) return;
        compress = (CompressConfig) savedInstanceState.getSerializable("takephoto.compress");
        options = (TakePhotoOptions) savedInstanceState.getSerializable("takephoto.options");
        crop = (CropOptions) savedInstanceState.getSerializable("takephoto.crop");
        File[] files = (File[]) savedInstanceState.getSerializable("takephoto.files");
        target = files[0];
        captureFile = files[1];
        cropTarget = files[2];
        limit = savedInstanceState.getInt("takephoto.limit");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CAPTURE && requestCode != REQ_PICK && requestCode != REQ_CROP) return;
        if (resultCode != Activity.RESULT_OK) { listener.takeCancel(); return; }
        if (requestCode == REQ_CAPTURE) queue.add(Uri.fromFile(captureFile));
        else if (requestCode == REQ_PICK && data != null) {
            ClipData clip = data.getClipData();
            // The system picker may return more items than limit, so this stub keeps the first
            // limit items and drops the rest.
            for (int i = 0; clip != null && i < clip.getItemCount() && queue.size() < limit; i++) queue.add(clip.getItemAt(i).getUri());
            if (clip == null && data.getData() != null) queue.add(data.getData());
        } else if (requestCode == REQ_CROP) {
            picked.add(cropTarget.getPath());
            if (captureFile != null && !captureFile.equals(target)) captureFile.delete();
        }
        next();
    }

    private Intent gallery() { return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); }

    private Intent documents() { return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"); }

    private Intent multiple() { return documents().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); }

    private void reset(Uri out, CropOptions options, int limit) {
        target = out == null ? null : new File(out.getPath());
        crop = options;
        this.limit = limit;
        captureFile = null;
        queue.clear();
        picked.clear();
    }

    private void capture(Uri out, CropOptions options) {
        reset(out, options, 1);
        captureFile = options == null ? target : new File(target.getParentFile(), "raw_" + target.getName());
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, shared(captureFile)).addFlags(GRANT), REQ_CAPTURE);
    }

    private void pick(Intent intent, Uri out, CropOptions options, int limit) {
        reset(out, options, limit);
        start(intent, REQ_PICK);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) { // no app for it, or a Uri the provider does not cover
            listener.takeFail(new TResult(new ArrayList<>()), e.getMessage());
        }
    }

    /** Crops or copies each chosen picture into a file, then compresses them all and reports them. */
    private void next() {
        try {
            while (!queue.isEmpty()) {
                Uri src = queue.remove(0);
                File dst = target != null && picked.isEmpty() ? target
                        : new File(cacheDir(), "pick_" + System.currentTimeMillis() + "_" + picked.size() + ".jpg");
                if (crop != null) {
                    Intent i = cropIntent(src, dst);
                    // When no app handles the system crop intent, this stub returns the picture
                    // uncropped rather than cropping it itself.
                    if (i.resolveActivity(activity.getPackageManager()) != null) {
                        cropTarget = dst;
                        start(i, REQ_CROP);
                        return;
                    }
                }
                picked.add(copy(src, dst));
            }
            if (picked.isEmpty()) throw new IOException("no picture chosen");
            ArrayList<TImage> images = new ArrayList<>();
            for (String p : picked) images.add(new TImage(compress(p)));
            listener.takeSuccess(new TResult(images));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(new TResult(new ArrayList<>()), e.getMessage());
        }
    }

    private File cacheDir() {
        File dir = activity.getExternalCacheDir();
        return dir != null ? dir : activity.getCacheDir();
    }

    private Intent cropIntent(Uri src, File dst) {
        Uri in = "file".equals(src.getScheme()) ? shared(new File(src.getPath())) : src;
        Intent i = new Intent("com.android.camera.action.CROP").setDataAndType(in, "image/*").addFlags(GRANT)
                .putExtra("crop", "true").putExtra("scale", IntentUtils.scropScale).putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, shared(dst));
        if (crop.getAspectX() > 0) i.putExtra("aspectX", crop.getAspectX()).putExtra("aspectY", crop.getAspectY());
        if (crop.getOutputX() > 0) i.putExtra("outputX", crop.getOutputX()).putExtra("outputY", crop.getOutputY());
        return i;
    }

    /** A content Uri other apps may write to, through the app's "<package>.FileProvider" when it covers the file. */
    private Uri shared(File file) {
        try {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    private String copy(Uri src, File dst) throws IOException {
        if (!("file".equals(src.getScheme()) && new File(src.getPath()).equals(dst))) {
            try (InputStream in = activity.getContentResolver().openInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                if (in == null) throw new IOException("cannot read " + src);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
        if (dst.length() == 0) throw new IOException("no picture in " + dst);
        return dst.getPath();
    }

    /** Scales the longer side down to maxPixel and lowers JPEG quality until maxSize bytes; keeps the original unless told not to. */
    private String compress(String path) throws IOException {
        if (compress == null) return path;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (compress.getMaxPixel() > 0 && Math.max(o.outWidth, o.outHeight) / sample > compress.getMaxPixel()) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bm = BitmapFactory.decodeFile(path, o);
        if (bm == null) return path;
        if (options != null && options.isCorrectImage()) bm = upright(bm, path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        do {
            bytes.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (compress.getMaxSize() > 0 && bytes.size() > compress.getMaxSize() && quality > 10);
        File raw = new File(path);
        File out = new File(raw.getParentFile(), "compress_" + raw.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bytes.writeTo(fos);
        }
        if (!compress.isEnableReserveRaw()) raw.delete();
        return out.getPath();
    }

    private static Bitmap upright(Bitmap bm, String path) throws IOException {
        int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bm;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }
}
