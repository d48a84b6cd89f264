// Stands in for SVGAPlayer's SVGADynamicEntity: the images and texts that replace named layers of an animation.
package com.opensource.svgaplayer

import android.text.StaticLayout

class SVGADynamicEntity {
    val dynamicImageUrls = HashMap<String, String>()
    val dynamicTexts = HashMap<String, StaticLayout>()

    /**
     * Stores the URL only, whereas SVGAPlayer's also downloads the image.
     */
    fun setDynamicImage(url: String, forKey: String) {
        dynamicImageUrls[forKey] = url
    }

    fun setDynamicText(layout: StaticLayout, forKey: String) {
        dynamicTexts[forKey] = layout
    }
}
