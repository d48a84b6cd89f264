// Stands in for SVGAPlayer's SVGAVideoEntity, a decoded animation. This stand-in has no SVGA decoder: an
// entity stands for a file that was read, and holds no frames to draw.
package com.opensource.svgaplayer

class SVGAVideoEntity
