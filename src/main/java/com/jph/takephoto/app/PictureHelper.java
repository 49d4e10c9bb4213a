/*
 * Drives a TakePhoto instance to capture or pick images, with optional cropping and compression.
 * Each public entry point first stores its crop and compress flags in the instance fields. It then
 * builds a timestamped temp JPEG file under a directory that depends on the API level, and pushes
 * the compression and gallery/rotation settings into takePhoto. Last, it calls the capture or pick
 * method that matches the flags, the selection count and the origin. getCropOptions and
 * configCompress read the fields set just before, so the settings used are always those of the
 * most recent call.
 */
package com.jph.takephoto.app;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.uitl.IntentUtils;

import java.io.File;

public class PictureHelper {
    private Context context;

    //配置
    private boolean isCutFlag = true;// 是否裁剪
    private boolean withOwnCrop = false;//启用自带裁剪编辑
    /**
     * Only the value 1 switches getCropOptions to aspect-ratio cropping; any other value,
     * including this default 0, sets an exact output size instead.
     */
    private int cropScale = 0;//1：按宽高比裁剪，其他：按输出尺寸裁剪
    private int cropHeight = 800;//要裁剪的高度
    private int cropWidth = 800;//要裁剪的宽度

    //压缩
    private boolean compressFlag = true;//是否压缩
    private boolean showPressBarFlag = true;//压缩显示进度
    /**
     * In configCompress, 0 selects CompressConfig's own builder; any other value, such as this
     * default 1, selects Luban options.
     */
    private int compressType = 1;//==0系统 //其他鲁班
    private int maxSize = 102400;// 允许最大值
    private int widthPx = 800;// 图片最大宽度
    private int heightPx = 800;// 图片最大高度
    private boolean isUseOwn = true;//启用自带相册
    private int selectLimit = 1;
    //相册来源 1：文件，其他：图库
    private int origin = 0;
    private boolean isCorrectAngle = false;//纠正图片旋转角度
    private boolean isShowRaw = true;//压缩后保留原图

    public PictureHelper(Context context, boolean scropScale, boolean withOwnCrop, int compressType) {
        this.context = context;
        this.withOwnCrop = withOwnCrop;
        this.compressType = compressType;
        // A class-qualified assignment is a static field, so each newly built helper overwrites
        // the value that every other instance also sees.
        IntentUtils.scropScale = scropScale;
        init();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public static PictureHelper of(Context context, boolean scropScale, boolean withOwnCrop, int compressType) {
        return new PictureHelper(context, scropScale, withOwnCrop, compressType);
    }

    //拍照
    public void takePhoto(TakePhoto takePhoto, boolean isCutFlag, boolean compressFlag) {
        this.isCutFlag = isCutFlag;
        this.compressFlag = compressFlag;
        File file=null;
        // From Android 11 (API 30) the file goes in the app's own external files directory under
        // "pic"; below that it goes under the external storage root. Either way the name is
        // /temp/<current millis>.jpg, so millis 12345 gives .../temp/12345.jpg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            file = new File(context.getExternalFilesDir("pic"), "/temp/" + System.currentTimeMillis() + ".jpg");
        }else {
            file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        }
        // Creates the temp directory so the capture has a folder to write the JPEG into.
        if (!file.getParentFile().exists())//如果路径不存在
            file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        // Both settings are pushed into takePhoto before the capture call, so that call runs with
        // them.
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        if (isCutFlag)
            takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
        else
            takePhoto.onPickFromCapture(imageUri);
    }


    //选择相片
    public void selectPicture(TakePhoto takePhoto, boolean isCutFlag, boolean compressFlag, int selectLimit) {
        this.isCutFlag = isCutFlag;
        this.compressFlag = compressFlag;
        this.selectLimit = selectLimit;
        File file=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
             file = new File(context.getExternalFilesDir("pic"), "/temp/" + System.currentTimeMillis() + ".jpg");
        }else {
             file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        }
        if (!file.getParentFile().exists())//如果路径不存在
            file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        // More than one image goes through the multiple-pick calls, which take the limit but not
        // imageUri, and returns before the origin switch.
        if (selectLimit > 1) {
            if (isCutFlag)
                takePhoto.onPickMultipleWithCrop(selectLimit, getCropOptions());
            else
                takePhoto.onPickMultiple(selectLimit);
            return;
        }
        // An origin of 1 picks from documents; any other value, including the default 0, picks
        // from the gallery. Only the crop variants receive imageUri.
        switch (origin) {
            default:
                if (isCutFlag)
                    takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                else
                    takePhoto.onPickFromGallery();
                break;
            case 1:
                if (isCutFlag)
                    takePhoto.onPickFromDocumentsWithCrop(imageUri, getCropOptions());
                else
                    takePhoto.onPickFromDocuments();
                break;
        }
    }

    private void init() {
    }

    /**
     * 配置是否启用自带相册及是否纠正图片角度
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        if (isUseOwn)
            builder.setWithOwnGallery(true);
        if (isCorrectAngle)
            builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * 设置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // With compression off, a null config and false are passed, and no config is built.
        if (!compressFlag) {
            takePhoto.onEnableCompress(null, false);
            return;
        }
        CompressConfig config;
        if (compressType == 0) {
            // The system path takes a single pixel bound, the larger side: width 1024 and height
            // 768 give 1024.
            config = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(widthPx >= heightPx ? widthPx : heightPx).enableReserveRaw(isShowRaw).create();
        } else {
            // Luban takes width and height separately; reserve-raw is set on the config after it
            // is built.
            config = CompressConfig.ofLuban(new LubanOptions.Builder()
                    .setMaxHeight(heightPx)
                    .setMaxWidth(widthPx)
                    .setMaxSize(maxSize)
                    .create());
            config.enableReserveRaw(isShowRaw);
        }
        takePhoto.onEnableCompress(config, showPressBarFlag);
    }


    private CropOptions getCropOptions() {
        if (!isCutFlag)
            return null;
        CropOptions.Builder builder = new CropOptions.Builder();
        // Without own crop, neither aspect nor output size is set, and only the false own-crop
        // flag goes into the options. With own crop and cropScale 1, 800 by 800 becomes an aspect
        // ratio; otherwise it is an exact output size.
        if (withOwnCrop) {
            if (cropScale == 1) {
                builder.setAspectX(cropWidth).setAspectY(cropHeight);
            } else
                builder.setOutputX(cropWidth).setOutputY(cropHeight);
        }
        builder.setWithOwnCrop(withOwnCrop);
        return builder.create();
    }
}
