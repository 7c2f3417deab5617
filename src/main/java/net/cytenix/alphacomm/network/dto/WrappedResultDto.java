package net.cytenix.alphacomm.network.dto;

/**
 * A single value the server wraps in an object under "result", e.g. {"result":true}.
 */
public class WrappedResultDto<T> {

    private T mResult;
}
