package net.cytenix.alphacomm.network.responses.basic;

/**
 * A response whose result is a bare JSON boolean, e.g. {"id":1,"result":true}.
 */
public class BooleanResponse extends BaseResponse<Boolean> {
}
