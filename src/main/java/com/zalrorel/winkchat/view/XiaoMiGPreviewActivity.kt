/*
 * Subclass of GPreviewActivity that adds nothing and keeps all its preview behavior.
 */
package com.zalrorel.winkchat.view

import com.previewlibrary.GPreviewActivity

class XiaoMiGPreviewActivity : GPreviewActivity()
