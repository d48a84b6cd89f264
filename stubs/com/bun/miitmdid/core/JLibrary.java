// Stands in for the MSA device id SDK's JLibrary, which loads its native part; this stand-in has none.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    public static void InitEntry(Context context) {
    }
}
