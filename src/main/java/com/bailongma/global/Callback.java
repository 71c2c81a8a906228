package com.bailongma.global;

/**
 * A native callback handed to MapJsBridge.requestData.
 */
public interface Callback {
}
