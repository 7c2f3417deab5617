package net.cytenix.alphacomm.network.executor;

import android.content.Context;

import java.util.UUID;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;

/**
 * Interface responsible for executing rest requests
 */
public interface IRequestExecutor {

    /**
     * Context used for dialogs raised while handling a response, such as identity confirmation.
     */
    void setUiContext(Context context);

    boolean isRunning();

    <Payload, Resp extends IResponse<Payload>> UUID execute(IRequestDescriptor<Resp> request, ResultListener<Payload> resultListener);

    void cancel(UUID uuid);

    /**
     * Method must be called when request executor is not needed anymore
     */
    void shutDown();
}
