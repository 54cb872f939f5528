/*
 * Stand-in for the SimpleCropView crop library, which no registry here serves (see CropImageView).
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

	void onSuccess();

	void onError(Throwable e);
}
