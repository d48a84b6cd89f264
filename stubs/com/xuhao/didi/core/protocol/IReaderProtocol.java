// Stand-in for OkSocket's IReaderProtocol (not served): how long a frame's head is, and the body length it gives.
package com.xuhao.didi.core.protocol;

public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header);
}
