/*
 * A FrameLayout that owns a legacy android.hardware.Camera, streams its preview into a child
 * TextureView and lays that texture out so the camera frame fills the view, cropped evenly on the
 * longer side. The TextureView listener drives everything: when the surface becomes available,
 * resumeCamera opens and configures the camera through applyParams, then starts a buffered preview
 * that hands each frame to the caller's PreviewCallback, and destroying the surface releases the
 * camera. Params is shared state, so setupCameraParams must be called before the surface appears;
 * applyParams fills in frameWidth and frameHeight when they are zero. onLayout, mapToOriginalRect
 * and mapFromOriginalRect all use the crop geometry chosen by resolveScaleType to convert between
 * view and frame coordinates.
 */
package com.evnorix.appus.view.ui.camera

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.PreviewCallback
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import android.widget.FrameLayout
import com.dashen.utils.LogUtils
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import java.io.IOException
import kotlin.math.abs

class CameraPreview : FrameLayout, SurfaceTextureListener {

    lateinit var textureView: TextureView

    /**
     * Texture 显示方式
     */
    enum class ScaleType {
        /**
         * 按控件宽度缩放
         */
        FIT_WIDTH,

        /**
         * 按控件高度缩放
         */
        FIT_HEIGHT,

        /**
         * 使frame内部最少有一边和view一样大
         */
        CROP_INSIDE
    }

    /**
     * Until a camera is configured, CROP_INSIDE lets resolveScaleType pick the axis; applyParams
     * then replaces it with FIT_WIDTH or FIT_HEIGHT.
     */
    var scaleType = ScaleType.CROP_INSIDE
    /**
     * applyParams writes the chosen preview size back into this object, so a reused Params keeps
     * the frame size from its first configuration.
     */
    private var params: Params = Params()

    var mCamera: Camera? = null

    private var surface: SurfaceTexture? = null
    /**
     * Allocated once from the frame size at the first resume, then recycled for every preview
     * frame.
     */
    private var mPreviewBuffer: ByteArray? = null

    private val mHandler = Handler(Looper.getMainLooper())

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        textureView = TextureView(context)
        // The listener is set before the view is attached, so onSurfaceTextureAvailable is what
        // starts the camera.
        textureView!!.surfaceTextureListener = this
        addView(textureView)

        if (!checkCameraHardware(context)) {
            // Only a toast is shown; the view is still built and the camera open is still
            // attempted later.
            ToastUtils.showToast(App.context,"请检查摄像头连接")
        }
    }

    /**
     * 检测摄像头设备
     * */
    private fun checkCameraHardware(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    private var previewCallBack: PreviewCallback? = null

    fun getPreviewCallBack(): PreviewCallback? {
        return previewCallBack
    }

    fun setPreviewCallBack( previewCallBack: PreviewCallback?) {
        this.previewCallBack = previewCallBack
    }

    /**
     * 获取并设置相机参数，在预览前可调用修改一些离屏属性
     */
    fun setupCameraParams(params: Params) {
        this.params = params
    }

    /**
     * 应用相机参数
     */
    private fun applyParams() {
        if (mCamera == null) {
            // Another app may hold the camera; then there is nothing to preview.
            mCamera = try { Camera.open(params.cameraId) } catch (e: RuntimeException) { return }
        }
        val parameters = mCamera!!.parameters

        // 设置 预览 尺寸
        if (params.frameHeight == 0 || params.frameWidth == 0) {
            // With no fixed frame size, the preview size is matched to the view; in portrait a
            // 1080x1920 view is looked up as 1920x1080.
            val preSize = getCloselyPreSize(
                params.isPortrait,
                width,
                height,
                parameters.supportedPreviewSizes
            )
            if (preSize == null) {
                // With no supported size the camera is released and the frame size stays zero, so
                // onLayout and mapToOriginalRect return early.
                releaseCamera()
                return
            }
            params.frameWidth = preSize.width
            params.frameHeight = preSize.height

            LogUtils.d("---CameraPreview---预览大小：${params.frameWidth},${params.frameHeight}")
        }
        parameters.setPreviewSize(params.frameWidth, params.frameHeight)

        // 设置 图片 尺寸
        val closelyPreSize = getCloselyPreSize(
            params.isPortrait,
            width,
            height,
            parameters.supportedPictureSizes
        )
        // The picture size is matched to the view on its own, so it can differ from the preview
        // size; ratio relies on that difference.
        if (closelyPreSize == null) {
            releaseCamera()
            return
        }
        parameters.setPictureSize(closelyPreSize.width, closelyPreSize.height)
        LogUtils.d("---CameraPreview---图片大小：${closelyPreSize.width},${closelyPreSize.height}")
        // Both sizes are committed in a single parameters write.
        mCamera?.parameters = parameters

        // 设置预览旋转角度
        mCamera?.setDisplayOrientation(params.previewRotation.toInt())

        // 设置预览水平镜像
        if (params.isHorizontalMirrored) {
            // Mirroring flips the whole layout, not the camera output; mapFromOriginalRect flips
            // rects to match.
            scaleX = -1f
        }

        // 设置显示方式
        if (1.0 * params.frameHeight / params.frameWidth >= 1.0 * this.height / this.width) { // 内部高>=控件高
            scaleType = ScaleType.FIT_WIDTH
        } else { // 内部高<控件高
            scaleType = ScaleType.FIT_HEIGHT
        }

        // 设置scaleType后在主线程手动刷新布局
        mHandler.post { requestLayout() }
    }

    /**
     * 恢复预览
     */
    fun resumeCamera() {
        if (mCamera == null) {
            // If the camera can't be opened, mCamera stays null and the null-safe calls below do
            // nothing.
            applyParams()
        }
        try {
            if (mPreviewBuffer == null) {
                // Two bytes per pixel is above the 1.5 that the default NV21 preview format needs;
                // 1920x1080 gives 4,147,200 bytes.
                mPreviewBuffer = ByteArray(params.frameWidth * params.frameHeight * 2)
            }

            mCamera?.addCallbackBuffer(mPreviewBuffer)
            // With a buffered callback, a frame is delivered only while a buffer is queued, so the
            // buffer is queued again after each frame or the preview stops after one.
            mCamera?.setPreviewCallbackWithBuffer { data, camera ->
                previewCallBack?.onPreviewFrame(data, camera)
                camera?.addCallbackBuffer(mPreviewBuffer)
            }
            // surface is the one stored by onSurfaceTextureAvailable.
            mCamera?.setPreviewTexture(surface)

            mCamera?.startPreview()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 释放相机资源
     */
    fun releaseCamera() {
        // Callbacks are cleared before stopping and releasing; nulling mCamera lets the next
        // resumeCamera open it again.
        mCamera?.setPreviewCallbackWithBuffer(null)
        mCamera?.addCallbackBuffer(null)
        mCamera?.setPreviewCallback(null)
        mCamera?.stopPreview()
        mCamera?.release()
        mCamera = null
    }

    /**
     * 根据缩放模式，布局内容
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val vw = width
        val vh = height
        // Nothing to lay out until a frame size is known and the view is measured.
        if (params.frameWidth == 0 || params.frameHeight == 0 || vw == 0 || vh == 0) {
            return
        }
        // Frame 1920x1080 in a 1000x1000 view: totalWidth is 1920*1000/1080 = 1777 with integer
        // division, extraWidth is 388, so the texture spans -388 to 1388.
        if (resolveScaleType() == ScaleType.FIT_HEIGHT) { // 按高填充，宽需要裁剪
            val totalWidth = params.frameWidth * vh / params.frameHeight
            val extraWidth = (totalWidth - vw) / 2
            textureView!!.layout(-extraWidth, 0, vw + extraWidth, vh)
        } else { // 按宽填充，高需要裁剪
            val totalHeight = params.frameHeight * vw / params.frameWidth
            val extraHeight = (totalHeight - vh) / 2
            textureView!!.layout(0, -extraHeight, vw, vh + extraHeight)
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = surface
        resumeCamera()
    }

    /**
     * A size change does not reconfigure the camera.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surface.release()
        // Releasing here lets a later surface reopen the camera through resumeCamera.
        releaseCamera()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * 通过对比得到与宽高比最接近的尺寸（如果有相同尺寸，优先返回相同）
     * 竖屏下宽与高翻转
     *
     * @return 得到的尺寸
     */
    private fun getCloselyPreSize(
        isPortrait: Boolean,
        surfaceWidth: Int,
        surfaceHeight: Int,
        preSizeList: List<Camera.Size>
    ): Camera.Size? {
        var surfaceWidth = surfaceWidth
        var surfaceHeight = surfaceHeight

        // Camera sizes are listed in landscape sensor orientation, so the portrait view dimensions
        // are swapped before comparing.
        if (isPortrait) {
            // 竖屏模式下，宽高翻转
            val temp = surfaceHeight
            surfaceHeight = surfaceWidth
            surfaceWidth = temp
        }

        // First pass: an exact size match wins.
        for (size in preSizeList) {
            LogUtils.d("---CameraPreview---宽高：${size.width},${size.height}")
            if (size.width == surfaceWidth && size.height == surfaceHeight) {
                return size
            }
        }

        // 得到与传入的宽高比最接近的size
        val reqRatio = 1.0f * surfaceWidth / surfaceHeight
        var curRatio: Float
        var deltaRatio: Float
        // Second pass: keeps the first size with the smallest ratio difference, since strict <
        // keeps the earlier of tied sizes. For target 1.78, 1280x720 beats 1280x960; null comes
        // back only for an empty list.
        var backupRatio = Float.MAX_VALUE
        var backupSize: Camera.Size? = null
        for (size in preSizeList) {
            curRatio = 1.0f * size.width / size.height
            deltaRatio = abs(reqRatio - curRatio)
            if (deltaRatio < backupRatio) {
                backupRatio = deltaRatio
                backupSize = size
            }
        }
        return backupSize
    }

    /**
     * 将textureview的Rect，转换成原始图片的Rect
     *
     */
    fun mapToOriginalRect(rect: RectF) {
        val vw = width
        val vh = height
        if (params.frameWidth == 0 || params.frameHeight == 0 || vw == 0 || vh == 0) {
            return
        }
        // Inverse of onLayout: add back the cropped offset, then scale from view to frame pixels.
        // In the 1000x1000 example view x=0 becomes (0+388)*1.08 = 419.
        val matrix = Matrix()
        if (resolveScaleType() == ScaleType.FIT_HEIGHT) { // 按高填充，宽需要裁剪
            val totalWidth = params.frameWidth * vh / params.frameHeight
            val extraWidth = (totalWidth - vw) / 2
            val scale = 1.0f * params.frameHeight / vh
            matrix.postTranslate(extraWidth.toFloat(), 0f)
            matrix.postScale(scale, scale)
        } else { // 按宽填充，高需要裁剪
            val totalHeight = params.frameHeight * vw / params.frameWidth
            val extraHeight = (totalHeight - vh) / 2
            val scale = 1.0f * params.frameWidth / vw
            matrix.postTranslate(0f, extraHeight.toFloat())
            matrix.postScale(scale, scale)
        }
        matrix.mapRect(rect)
    }

    /**
     * 将原始图片的Rect，转换成textureview的Rect
     *
     */
    fun mapFromOriginalRect(rectF: RectF, rawImgWeight: Int, rawImgHeight: Int) {
        val vW = width

        val vH = height

        // Uses the caller's image size instead of Params, but the scale type still comes from
        // Params through resolveScaleType.
        if (rawImgWeight == 0 || rawImgHeight == 0 || vW == 0 || vH == 0) return
        // frame图像和view的缩放关系
        val matrix = Matrix()
        // Scales first, then subtracts the crop offset, undoing mapToOriginalRect's order.
        if (resolveScaleType() == ScaleType.FIT_HEIGHT) { // 按高填充，宽需要裁剪
            val totalWidth = rawImgWeight * vH / rawImgHeight
            val extraWidth = (totalWidth - vW) / 2
            val scale = 1f * vH / rawImgHeight
            matrix.postScale(scale, scale)
            matrix.postTranslate(-extraWidth.toFloat(), 0f)
        } else { // 按宽填充，高需要裁剪
            val totalHeight = rawImgHeight * vW / rawImgWeight
            val extraHeight = (totalHeight - vH) / 2
            val scale = 1f * vW / rawImgWeight
            matrix.postScale(scale, scale)
            matrix.postTranslate(0f, -extraHeight.toFloat())
        }
        matrix.mapRect(rectF)

        //处理图像水平镜像
        if (params.isHorizontalMirrored) {
            // Reflects across the view width: with vW 1000, a rect from 100 to 300 becomes 700 to
            // 900.
            val dx = vW - rectF.right
            val newRight = dx + rectF.width()
            rectF.left = dx
            rectF.right = newRight
        }
    }


    /**
     * 解析出合适的缩放模式
     */
    private fun resolveScaleType(): ScaleType {
        // Callers check for a zero view or frame size before calling.
        val vw = width * 1.0f / height
        val fw = params.frameWidth * 1.0f / params.frameHeight
        return if (scaleType == ScaleType.CROP_INSIDE) {
            // A view wider than the frame fills the width and crops height; otherwise it fills the
            // height and crops width.
            if (vw > fw) ScaleType.FIT_WIDTH else ScaleType.FIT_HEIGHT
        } else {
            scaleType
        }
    }

    /**
     * 获取系数（一般用户换算大小）
     */
    val ratio: Float
        get() {
            // Without a camera the factor is 1.
            val cp = mCamera?.parameters ?: return 1f

            val pictureSize = cp.pictureSize
            val previewSize = cp.previewSize

            val r1 = pictureSize.height * 1.0f / previewSize.height
            val r2 = pictureSize.width * 1.0f / previewSize.width
            // Picks the smaller of the two axis ratios: picture 4000x3000 over preview 1920x1080
            // gives 2.78 and 2.08, so 2.08.
            return if (r1 < r2) r1 else r2
        }

    fun onDestroy() {
    }

    /**
     * A zero frameWidth or frameHeight asks applyParams to choose a preview size; previewRotation
     * is truncated to Int for setDisplayOrientation.
     */
    class Params {
        var isPortrait: Boolean = false
        var cameraId: Int = 0
        var frameWidth: Int = 0
        var frameHeight: Int = 0
        var isHorizontalMirrored: Boolean = false
        var previewRotation: Float = 0f
    }
}
