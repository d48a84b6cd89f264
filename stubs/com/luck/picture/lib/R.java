// Stands in for PictureSelector's R: the app names only R.id.back, which is the app's own id of that name.
package com.luck.picture.lib;

public final class R {
    public static final class id {
        public static final int back = com.zalrorel.winkchat.R.id.back;
    }
}
