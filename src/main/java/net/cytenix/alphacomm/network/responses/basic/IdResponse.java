package net.cytenix.alphacomm.network.responses.basic;

/**
 * Root of every parsed response: holds the JSON-RPC "id" member. Payload and error are left to
 * subclasses.
 */
public abstract class IdResponse<E> implements IResponse<E> {

    private long mId;
}
