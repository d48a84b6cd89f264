// Stand-in for OkSocket's IPulseSendable (not served): the frame the pulse manager sends as a heartbeat.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
