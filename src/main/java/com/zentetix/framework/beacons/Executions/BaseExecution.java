/*
 * Base for executions: keeps the Executor passed in and offers an empty execute that subclasses
 * override.
 */
package com.zentetix.framework.beacons.Executions;

import com.zentetix.framework.beacons.Executor;

public abstract class BaseExecution
{
    protected Executor executor;

    public BaseExecution(Executor executor)
    {
        this.executor = executor;
    }

    public void execute()
    {
    }
}
