/*
 * States an ad moves through: PENDING, LOADING and READY.
 */
package com.soldelia.baseradio.models;

public enum EnumAdStatus {
    PENDING, LOADING, READY
}
