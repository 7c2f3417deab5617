package net.cytenix.alphacomm.network.executor;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * A ResultListener whose callbacks do nothing; subclasses override only the ones they need.
 */
public abstract class ResultListenerStub<E> implements ResultListener<E> {

    @Override
    public void onSuccess(E payload) {
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
    }

    @Override
    public void onExecutionFinished() {
    }
}
