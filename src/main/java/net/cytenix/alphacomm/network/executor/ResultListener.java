package net.cytenix.alphacomm.network.executor;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Async result callback for network requests
 */
public interface ResultListener<Resp> {

    /**
     * Receives the response payload, which RequestExecutor never passes as null.
     */
    void onSuccess(Resp payload);

    void onFailure(ErrorInfo errorInfo);

    /**
     * Called just before onSuccess or onFailure.
     */
    void onExecutionFinished();
}
