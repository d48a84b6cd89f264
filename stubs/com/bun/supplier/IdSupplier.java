// Stands in for the MSA device id SDK's IdSupplier: where a supported device's OAID is read.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
