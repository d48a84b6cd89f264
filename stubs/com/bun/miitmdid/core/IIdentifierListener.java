// Stands in for the MSA device id SDK's IIdentifierListener: whether the device gives ids, and its supplier.
package com.bun.miitmdid.core;

import com.bun.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
