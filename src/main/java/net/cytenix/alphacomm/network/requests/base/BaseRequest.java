/*
 * Builds the JSON body, headers and URL for one remote-procedure-style call and turns the reply
 * text back into a typed response. Subclasses supply the method name and fill the params object.
 * getBodyString wraps those with the id into the body that getBody sends and getHeaders signs.
 * getHeaders also records the current time in seconds, which getExecutionTime returns, so that
 * value reads 0 until headers are built. parse finds the response class from the subclass's
 * generic superclass and hands the text to Gson.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.security.NoSuchAlgorithmException;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Basic request class for making rest messages.
 * Every Request should be descendant of this
 */
abstract public class BaseRequest<E extends IResponse<?>> implements IRequestDescriptor<E> {

    /**
     * Written into the body's "id" member; set once in the constructor and never changed.
     */
    private final long mId;
    /**
     * Local epoch seconds from the latest getHeaders call, before the offset is applied; 0 before
     * any call.
     */
    private long mTime;

    /**
     * Simple name of the runtime subclass, so log lines name the concrete request rather than this
     * base class.
     */
    protected final String tag = getClass().getSimpleName();

    //--------------------------------------------------------------------------------------------
    //              Static properties
    //--------------------------------------------------------------------------------------------

    public static final String JSON_METHOD = "method";

    public static final String JSON_PARAMS = "params";

    public static final String JSON_PARAM_DEVICE_ID = "deviceId";

    public static final String JSON_ID = "id";

    public static final String JSON_XLOCALE = "X-App-Locale";
    public static final String JSON_XOSNAME = "X-App-Os-Name";
    public static final String JSON_XOSVERSION = "X-App-Os-Version";
    public static final String JSON_XAPPVERSION = "X-App-Version-Number";
    public static final String JSON_XAPPID = "X-App-Id";
    public static final String JSON_XTIME = "X-Time";
    public static final String JSON_XSIGN = "X-Sign";

    /**
     * Verb a subclass reports through getMethod, which this class does not implement and leaves to
     * subclasses.
     */
    public enum HttpType {
        GET, POST, PUT, DELETE
    }

    //--------------------------------------------------------------------------------------------
    //              Constructor
    //--------------------------------------------------------------------------------------------

    /**
     * Constructor. The request id is always 1.
     */
    public BaseRequest() {
        this.mId = 1;
    }

    //--------------------------------------------------------------------------------------------
    //              Override IRequestDescriptor
    //--------------------------------------------------------------------------------------------

    /**
     * Everything about url, path, host.
     * @param baseUrl
     * @param normalizedPath - default network path to data.
     */
    @Override
    public String getUrl(String baseUrl, String normalizedPath) {

        //for overriding
        return baseUrl + normalizedPath;
    }

    /**
     * Everything about body passed to request.
     */
    @Override
    public RequestBody getBody() {

        // The params are serialized again on every call; no body string is cached.
        return RequestBody.create(getContentType(), getBodyString());
    }

    protected MediaType getContentType() {
        // Yields "application/json; charset=utf-8", and that charset also decides how RequestBody
        // encodes the string.
        return MediaType.parse(IRequestDescriptor.APPLICATION_JSON + "; " + IRequestDescriptor.CHARSET);
    }

    /**
     * Everything about headers you want pass to request.
     */
    @Override
    public Headers getHeaders(long offset) {
        Headers.Builder headerBuilder = new Headers.Builder();

        // Stored without the offset, so getExecutionTime reports the local clock rather than the
        // X-Time value sent.
        mTime = System.currentTimeMillis() / 1000;

        // The offset is subtracted from local seconds, e.g. clock 1000 with offset 5 sends X-Time
        // "995"; the same string goes into the signature, so the header and the signed text agree.
        final String time = Long.toString(mTime - offset);

        //all headers
        headerBuilder.add(JSON_XLOCALE, BuildConfig.APP_LOCALE.toString());
        headerBuilder.add(JSON_XOSNAME, "Android");
        headerBuilder.add(JSON_XAPPVERSION, BuildConfig.VERSION_NAME);
        headerBuilder.add(JSON_XOSVERSION, Build.VERSION.RELEASE);
        headerBuilder.add(JSON_XAPPID, BuildConfig.APP_ID);
        headerBuilder.add(JSON_XTIME, time);
        // Basic-scheme credentials from a fixed string; NO_WRAP keeps the Base64 output free of
        // line breaks, which a header value cannot contain.
        headerBuilder.add("Authorization", "Basic " + Base64.encodeToString(
                "USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));

        try {
            // SHA-1 over body, time and app key joined in that order; the body string is rebuilt
            // here and again in getBody, so both calls must produce the same text for the
            // signature to match what is sent.
            headerBuilder.add(JSON_XSIGN, Utils.SHA1(getBodyString() + time + BuildConfig.APP_KEY));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // When hashing fails, X-Sign is left out and the other headers are still returned.
            CLogger.wtf(tag, "Unnable to find SHA algorithm");
        }

        return headerBuilder.build();
    }

    @Override
    public long getExecutionTime() {
        return mTime;
    }

    /**
     * Everything about http url parameters.
     */
    @Override
    public String getBodyString() {
        // Produces {"method": name, "params": {...}, "id": 1}; Gson's JsonObject keeps insertion
        // order, so the members appear in that order.
        JsonObject bodyObject = new JsonObject();

        JsonObject parameters = new JsonObject();
        // The subclass adds its members to the empty params object before it is attached to the
        // body.
        fillParams(parameters);

        //fill variable to body object
        bodyObject.addProperty(JSON_METHOD, getMethodName());
        bodyObject.add(JSON_PARAMS, parameters);
        bodyObject.addProperty(JSON_ID, mId);
        return bodyObject.toString();
    }

    /**
     * Everything about serializing raw response to nonEmpty IResponse object.
     *
     * @param gson         - instance of ready gson object
     * @param responseBody - string to parse with gson
     * @throws JsonSyntaxException
     */
    @Override
    public E parse(Gson gson, String responseBody) throws JsonSyntaxException {
        // A null class means no parameterized ancestor was found, and parse then returns null
        // without reading the text.
        Class<E> classOfResponse = getGenericClass();
        if (classOfResponse == null)
            return null;
        return gson.fromJson(responseBody, classOfResponse);
    }

    protected Class<E> getGenericClass() {
        Class type = this.getClass();

        // Climbs from the runtime class until it reaches one whose declared superclass carries
        // type arguments, stopping with null at Object or the top of the hierarchy; for class R
        // extends SessionRequest<X>, the first check already finds SessionRequest<X>.
        while (!(type.getGenericSuperclass() instanceof ParameterizedType)) {
            type = type.getSuperclass();

            //no parameterized superclass in the hierarchy
            if (type == null || type.equals(Object.class)) {
                return null;
            }
        }
        // Takes the first type argument as the response class, X in the example above.
        return (Class<E>) (((ParameterizedType) type.getGenericSuperclass())).getActualTypeArguments()[0];
    }

    //--------------------------------------------------------------------------------------------
    //              Pretending to be methods
    //--------------------------------------------------------------------------------------------

    protected abstract String getMethodName();

    /**
     * SessionRequest adds the session member here; other subclasses add their own params.
     */
    protected abstract void fillParams(JsonObject params);

    //--------------------------------------------------------------------------------------------
    //              Additional interfaces
    //--------------------------------------------------------------------------------------------

    @Override
    public boolean isRestoreSession() {
        // Each of these three flags defaults to false; a subclass overrides the ones it needs.
        return false;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public boolean isLogin() {
        return false;
    }
}
