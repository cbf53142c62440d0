package com.zentetix.framework.logger.channels;

import android.content.Context;

/**
 * A destination of Logger.onChannel lines.
 */
public abstract class BaseChannel {

    public abstract void log(Context context, String data);

}
