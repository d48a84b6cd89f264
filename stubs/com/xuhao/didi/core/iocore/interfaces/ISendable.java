// Stand-in for OkSocket's ISendable (com.tonystark.android:socket, not served): one frame to write, as bytes.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    byte[] parse();
}
