package com.tencent.qphone.base.util;

import com.tencent.qphone.base.remote.IBaseActionListener;

/**
 * Base for the app's reply listeners: a listener binder whose subclasses only write
 * onActionResult.
 */
public abstract class BaseActionListener extends IBaseActionListener.Stub {
}
