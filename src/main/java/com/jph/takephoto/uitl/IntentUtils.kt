package com.jph.takephoto.uitl

/**
 * The project's addition to the photo library's intent helpers.
 */
object IntentUtils {

    /** Whether crop intents may scale the picture to the requested output size; set by PictureHelper. */
    @JvmField
    var scropScale = false
}
