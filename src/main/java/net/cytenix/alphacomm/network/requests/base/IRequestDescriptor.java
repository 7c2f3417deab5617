package net.cytenix.alphacomm.network.requests.base;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import net.cytenix.alphacomm.network.responses.basic.IResponse;

/**
 * Describes one call: URL, body, headers, HTTP method and how to parse the reply into E. In
 * BaseRequest, getHeaders subtracts offset seconds from the local clock for X-Time.
 * getExecutionTime returns the unadjusted time of that call.
 */
public interface IRequestDescriptor<E extends IResponse<?>> {

    /**
     * Joined with APPLICATION_JSON as "application/json; charset=utf-8" for the body content type.
     */
    String CHARSET = "charset=utf-8";

    String APPLICATION_JSON = "application/json";

    /**
     * Everything about url, path, host...
     * @param baseUrl
     * @param normalizedPath
     */
    String getUrl(String baseUrl, String normalizedPath);

    /**
     * Everything about body
     */
    RequestBody getBody();

    /**
     * Everything about headers
     * @param offset
     */
    Headers getHeaders(long offset);

    /**
     * Everything about method: post/get/delete/etc
     */
    BaseRequest.HttpType getMethod();

    /**
     * Everything about serializing raw response to nonEmpty IResponse object.
     * @param gson - instance of ready gson object
     * @param responseBody - string to parse with gson
     * @throws JsonSyntaxException
     */
    E parse(Gson gson, String responseBody) throws JsonSyntaxException;

    /**
     * Everything about getting params from request to body string.
     */
    String getBodyString();

    /**
     * Need session restore
     */
    boolean isRestoreSession();

    /**
     * Use data from cache
     */
    boolean isCached();

    /**
     * Whether this is a login request
     */
    boolean isLogin();

    /**
     * Time in seconds at which the headers were built
     */
    long getExecutionTime();
}
