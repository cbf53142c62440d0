/*
 * Callback interfaces through which policies report write outcomes and read data.
 */
package com.zentetix.framework.policies;

public class BasePolicyCallbacks {

    public interface Writer {

        void onDataWritten(boolean result);

    }

    public interface Reader {

        void onDataReaded(byte[] data);

    }

}
