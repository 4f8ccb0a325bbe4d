/*
 * Builds and sends JSON-RPC calls to a POS service that read, add and remove plusone entries and
 * query a sign-up state. The client holds shared settings through its setters: server URL, API
 * key, access token or cookie credentials, source and container. Factory methods return inner
 * request objects whose execute() builds fresh ...RequestJson payloads. executeAndParse stamps
 * each payload with the client's global source, container and key, posts them together as one JSON
 * array through buildHttpRequest, and parses the reply into BatchResponseItemJson items that
 * JsonHelper converts. Because the request classes are inner classes, execute() reads the client's
 * settings when it runs, so setters called after a request is created but before it executes still
 * take effect.
 */
package com.google.android.apps.pos.network;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.apps.pos.model.PlusoneResponse;
import com.google.android.plus1.PlusOneLog;
import com.google.api.client.googleapis.MethodOverride;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.util.Key;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * POS client.
 * 
 * This client can talk to POS either using an access token or authentication
 * cookies / credentials. When complete cookie credentials are set they take
 * precedence over the access token.
 * 
 */
public class PosClient {
    /**
     * Serves as the log tag and, through PlusOneLog.isLoggable, gates the warnings in the static
     * block below.
     */
    static final String TAG = PosClient.class.getSimpleName();
    /**
     * FRONTEND, BACKEND and BACKEND_TRACE are the property names handed to
     * LogUtil.getLogTagProperty: the frontend host, a backend override header value, and a trace
     * URL parameter that is looked up again on every request.
     */
    private static final String FRONTEND = "PosFrontend";
    private static final String BACKEND = "PosBackend";
    private static final String BACKEND_TRACE = "PosTrace";
    private static final String FRONTEND_SERVER_DEFAULT = "https://www.googleapis.com";
    /**
     * Static initializers run in textual order, so this field is already set when the static block
     * below compares it with the default.
     */
    private static final String FRONTEND_SERVER = LogUtil.getLogTagProperty(FRONTEND, FRONTEND_SERVER_DEFAULT);
    /**
     * Blank final assigned in the static block; a null or empty value means no
     * X-Google-Backend-Override header is sent.
     */
    private static final String BACKEND_SERVER;
    private static final String SOURCE_DEFAULT = "native:android_app";
    private static final String PVT_X_ORIGIN_DEFAULT = "https://www.google.com";
    /**
     * Starting value of max_people for both GetRequestJson.Params and GetRequest.
     */
    private static final int MAX_PEOPLE_DEFAULT = 2;
    private static final String BASE_PATH = "/rpc";
    private static final String API_VERSION = "v1";
    private static final String JSON_RPC_VERSION = "2.0";
    /**
     * Base User-Agent value; buildHttpRequest prefixes the application name when one is set.
     */
    private static final String SDK_USER_AGENT = "G+ SDK/1.0.0;";
    static {
        // Warns only when the looked-up frontend differs from the default, so a normal
        // configuration logs nothing.
        if (!FRONTEND_SERVER_DEFAULT.equals(FRONTEND_SERVER)) {
            if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, String.format("Using custom POS frontend server: %s ", FRONTEND_SERVER));
            }
        }
        // Looked up with an empty default; both null and "" are treated as no override here and in
        // buildHttpRequest.
        BACKEND_SERVER = LogUtil.getLogTagProperty(BACKEND, "");
        if (BACKEND_SERVER != null && !BACKEND_SERVER.equals("")) {
            if (PlusOneLog.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, String.format("Using custom POS backend server: %s ", BACKEND_SERVER));
            }
        }
    }

    /**
     * Added in front of the SDK user agent in buildHttpRequest when non-null.
     */
    private String applicationName;
    /** Deprecated, has no effect. */
    @Deprecated
    private String appId;
    /**
     * Sent as the "key" URL parameter and stamped into every JSON-RPC item; it is also one of the
     * four values hasPvtCredentials requires.
     */
    private String apiKey;
    /**
     * Used only when the cookie credentials are incomplete; cookie mode wins otherwise.
     */
    private String accessToken;
    /**
     * Sent as the Cookie header in cookie mode.
     */
    private String pvtCookie;
    private String pvtOriginToken;
    /**
     * Non-null by default, so cookie mode needs only the cookie, the origin token and the key;
     * setting it to null turns cookie mode off.
     */
    private String pvtXOrigin = PVT_X_ORIGIN_DEFAULT;
    /**
     * When non-empty, executeAndParse writes it over every item's params.source; null or "" leaves
     * each item's own source, which is SOURCE_DEFAULT unless changed.
     */
    private String globalSource = SOURCE_DEFAULT;
    /**
     * Null by default, so items keep their own container until this is set.
     */
    private String globalContainer;

    /**
     * Boxed so it can stay null; sent as the "prettyprint" URL parameter.
     */
    private Boolean prettyPrint;

    private final String serverUrl;

    /**
     * Built once from the transport and the optional initializer; every call in this client is
     * built through it.
     */
    private final HttpRequestFactory requestFactory;

    private final JsonFactory jsonFactory;

    /**
     * One instance shared by all calls; applied as the last step of buildHttpRequest.
     */
    private final MethodOverride methodOverride = new MethodOverride();

    /**
     * Default POS client which talks to the configured frontend server.
     */
    public PosClient(HttpTransport httpTransport, JsonFactory jsonFactory) {
        // Passes a null initializer, so the transport's request factory is created without one.
        this(FRONTEND_SERVER, BASE_PATH, httpTransport, null, jsonFactory);
    }

    /**
     * Creates a POS client that talks to the given server URL and base path.
     */
    public PosClient(String urlSource, String basePath, HttpTransport httpTransport,
            HttpRequestInitializer httpRequestInitializer, JsonFactory jsonFactory) {
        // A null server or path fails here with NullPointerException rather than on the first
        // call.
        this.serverUrl = Preconditions.checkNotNull(urlSource)
                + Preconditions.checkNotNull(basePath);
        this.jsonFactory = Preconditions.checkNotNull(jsonFactory);
        // The transport is null-checked before createRequestFactory is called on it.
        this.requestFactory = Preconditions.checkNotNull(httpTransport).createRequestFactory(
                httpRequestInitializer);
    }

    /**
     * Set the client to call POS with the provided API key.
     * @param apiKey the API Key.
     */
    public void setApiKey(String apiKey) {
        // An empty key is still put in the URL parameter map, but executeAndParse skips empty keys
        // when stamping items.
        this.apiKey = apiKey;
    }

    /**
     * Set whether to pretty print the output.
     * @param prettyPrint whether or not to pretty print the output
     */
    public void setPrettyPrint(Boolean prettyPrint) {
        // A null value leaves the prettyprint URL parameter null.
        this.prettyPrint = prettyPrint;
    }

    /**
     * Set the application name to add to the User-Agent HTTP header.
     * @param applicationName the name of the application.
     */
    public void setApplicationName(String applicationName) {
        // For example "MyApp" gives the User-Agent "MyApp; G+ SDK/1.0.0;".
        this.applicationName = applicationName;
    }

    /**
     * Set the application ID.
     * @param appId the application ID.
     */
    @Deprecated
    public void setAppId(String appId) {
        // Stored only; nothing in this class reads appId.
        this.appId = appId;
    }

    /**
     * Set this POS client to make calls with a pre-authenticated OAuth 2.0
     * access token.
     * 
     * @param accessToken the access token used to make authorized POS calls on
     *            the user's behalf.
     */
    public void setAccessToken(String accessToken) {
        // setPvtCredentials does not clear this; it is ignored while all cookie credentials are
        // present and used again if any of them becomes null.
        this.accessToken = accessToken;
    }

    /**
     * All four must be non-null to use cookie headers; empty strings still count as present.
     */
    private boolean hasPvtCredentials() {
        return pvtCookie != null && pvtOriginToken != null && pvtXOrigin != null
                && apiKey != null;
    }

    /**
     * Set this POS client to make calls with a user's authentication cookies.
     * 
     * This overrides any access token previously set.
     * 
     * @param pvtCookie the authentication cookie used to make authorized POS calls.
     */
    public void setPvtCredentials(String pvtCookie, String pvtOriginToken, String apiKey) {
        // The three values are replaced together; a null argument makes hasPvtCredentials false,
        // so the access token, if any, is used instead.
        this.pvtCookie = pvtCookie;
        this.pvtOriginToken = pvtOriginToken;
        // This also replaces the key used for the URL parameter and for each item, so the cookie
        // and access-token modes share the same key field.
        this.apiKey = apiKey;
    }

    /**
     * Sets the X-Origin header for HTTP calls to the server. The X-Origin HTTP
     * header will be sent as a part of the any POS request made using cookie
     * authentication credentials. Its value is defaulted to {@code
     * https://www.google.com} when the client instance is created.
     * 
     * @param pvtXOrigin the value used for X-Origin in POS calls.
     */
    public void setPvtXOrigin(String pvtXOrigin) {
        // Only sent in cookie mode; null disables cookie mode entirely.
        this.pvtXOrigin = pvtXOrigin;
    }

    public void setSource(String source) {
        // Applied at execute time, so it also affects requests created before this call.
        this.globalSource = source;
    }

    public void setContainer(String container) {
        // Applied at execute time to every item of later calls, overwriting any container set on
        // the item itself.
        this.globalContainer = container;
    }

    /**
     * serializable classes
     */
    public static abstract class PosRequestJson {
        /**
         * Fields common to every method's params object; each concrete request declares its own
         * Params subclass that adds method-specific fields.
         */
        protected static class Params {
            @Key
            protected String source = SOURCE_DEFAULT;
            @Key
            protected String container;
        }

        /**
         * Serialized as the JSON-RPC "id"; the factory methods and execute() set it to the entity
         * id the item refers to.
         */
        @Key("id")
        protected String requestId;
        /**
         * Serialized under the names given in the annotations; the client sets method in each
         * subclass constructor and key in executeAndParse.
         */
        @Key("apiVersion")
        protected String apiVersion;
        @Key("key")
        protected String key;
        @Key("jsonrpc")
        protected String jsonRpc;
        @Key("method")
        protected String method;

        /**
         * Fixes apiVersion to "v1" and jsonrpc to "2.0" for every item; subclass constructors then
         * set the method name and params.
         */
        protected PosRequestJson() {
            apiVersion = API_VERSION;
            jsonRpc = JSON_RPC_VERSION;
        }

        /**
         * These setters are abstract because container and source live in each subclass's own
         * params object; executeAndParse calls them without knowing the concrete type, and each
         * override returns itself with its own type for chaining.
         */
        abstract PosRequestJson setContainer(String container);

        abstract PosRequestJson setKey(String key);

        abstract PosRequestJson setSource(String source);

        public String getRequestId() {
            return requestId;
        }

        abstract PosRequestJson setRequestId(String requestId);
    }

    /**
     * Only GetSignUpStateRequest builds this item, with no arguments.
     */
    private static class GetSignUpStateRequestJson extends PosRequestJson {
        private static final String METHOD = "pos.plusones.getSignupState";
        private static class Params extends PosRequestJson.Params {
            /**
             * Defaults to true, and nothing in this class sets it otherwise.
             */
            @Key("nolog")
            private Boolean noLog = true;
        }
    
        @Key("params")
        private Params params;
        
        /**
         * Sets the method name and a fresh params object, which starts with the default source and
         * nolog true.
         */
        GetSignUpStateRequestJson() {
            super();
            method = METHOD;
            params = new Params();
        }

        @Override
        GetSignUpStateRequestJson setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        GetSignUpStateRequestJson setContainer(String container) {
            params.container = container;
            return this;
        }

        @Override
        public GetSignUpStateRequestJson setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        GetSignUpStateRequestJson setSource(String source) {
            params.source = source;
            return this;
        }
        
        GetSignUpStateRequestJson setNoLog(Boolean noLog) {
            params.noLog = noLog;
            return this;
        }
    }

    public static class GetRequestJson extends PosRequestJson {
        private static final String METHOD = "pos.plusones.get";
        /**
         * Params for pos.plusones.get, adding the entity id, the ad flag, max_people and nolog.
         */
        private static class Params extends PosRequestJson.Params {
            @Key
            private String id;
            @Key
            private Boolean ad;
            /**
             * Starts at 2; GetRequest always passes its own value, which may be null.
             */
            @Key("max_people")
            private Integer maxPeople = MAX_PEOPLE_DEFAULT;
            @Key("nolog")
            private Boolean noLog = true;
        }
    
        @Key("params")
        private Params params;
        
        /**
         * A null id fails with NullPointerException before params is built.
         */
        public GetRequestJson(String id) {
            super();
            Preconditions.checkNotNull(id);
            method = METHOD;
            params = new Params();
            params.id = id;
        }

        @Override
        public GetRequestJson setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        public GetRequestJson setContainer(String container) {
            params.container = container;
            return this;
        }

        @Override
        public GetRequestJson setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        GetRequestJson setSource(String source) {
            params.source = source;
            return this;
        }

        public GetRequestJson setAd(Boolean ad) {
            params.ad = ad;
            return this;
        }

        public GetRequestJson setMaxPeople(Integer maxPeople) {
            params.maxPeople = maxPeople;
            return this;
        }

        GetRequestJson setNoLog(Boolean noLog) {
            params.noLog = noLog;
            return this;
        }
    }

    public static class InsertRequestJson extends PosRequestJson {
        private static final String METHOD = "pos.plusones.insert";
        /**
         * Params for pos.plusones.insert; the short JSON names "ag", "cr" and "cdx" carry the
         * adGroupId, creativeId and clickDeltaHex fields.
         */
        private static class Params extends PosRequestJson.Params {
            @Key
            public String id;
            @Key
            private Boolean ad;
            @Key("ag")
            private Integer adGroupId;
            @Key("cr")
            private Integer creativeId;
            @Key
            private String abtk;
            @Key("cdx")
            private String clickDeltaHex;
        }
    
        @Key
        private Params params;
        
        /**
         * A null id fails with NullPointerException before params is built.
         */
        public InsertRequestJson(String id) {
            super();
            Preconditions.checkNotNull(id);
            method = METHOD;
            params = new Params();
            params.id = id;
        }

        @Override
        public InsertRequestJson setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        public InsertRequestJson setContainer(String container) {
            params.container = container;
            return this;
        }

        @Override
        public InsertRequestJson setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        InsertRequestJson setSource(String source) {
            params.source = source;
            return this;
        }

        /**
         * Stores the value in the abtk field of params.
         */
        public InsertRequestJson setAbuseToken(String abuseToken) {
            params.abtk = abuseToken;
            return this;
        }

        public InsertRequestJson setAd(Boolean ad) {
            params.ad = ad;
            return this;
        }

        public InsertRequestJson setAdGroupId(Integer adGroupId) {
            params.adGroupId = adGroupId;
            return this;
        }

        public InsertRequestJson setClickDeltaHex(String clickDeltaHex) {
            params.clickDeltaHex = clickDeltaHex;
            return this;
        }

        public InsertRequestJson setCreativeId(Integer creativeId) {
            params.creativeId = creativeId;
            return this;
        }
    }

    public static class DeleteRequestJson extends PosRequestJson {
        private static final String METHOD = "pos.plusones.delete";
        /**
         * Params for pos.plusones.delete, adding the entity id, the ad flag and the click delta.
         */
        private static class Params extends PosRequestJson.Params {
            @Key
            private String id;
            @Key
            private Boolean ad;
            @Key("cdx")
            private String clickDeltaHex;
        }
    
        @Key("params")
        private Params params;
    
        /**
         * A null id fails with NullPointerException before params is built.
         */
        public DeleteRequestJson(String id) {
            super();
            Preconditions.checkNotNull(id);
            method = METHOD;
            params = new Params();
            params.id = id;
        }

        @Override
        public DeleteRequestJson setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        public DeleteRequestJson setContainer(String container) {
            params.container = container;
            return this;
        }

        @Override
        public DeleteRequestJson setKey(String key) {
            this.key = key;
            return this;
        }

        @Override
        DeleteRequestJson setSource(String source) {
            params.source = source;
            return this;
        }

        public DeleteRequestJson setAd(Boolean ad) {
            params.ad = ad;
            return this;
        }

        public DeleteRequestJson setClickDeltaHex(String clickDeltaHex) {
            params.clickDeltaHex = clickDeltaHex;
            return this;
        }
    }

    /*
     * POS TRANSPORTABLE ITEMS
     */
    public abstract class PosRequest<T extends PlusoneResponse> {
        /**
         * Builds the JSON item or items, posts them and converts the parsed response items into
         * the model type T.
         */
        public abstract T execute() throws IOException, PosException,
                PosAuthorizationException;
    }

    /**
     * Shared state of the single-entity requests: the entity id and an optional ad flag, both
     * copied into a new JSON item on each execute().
     */
    public abstract class PosPlusoneRequest<T extends PlusoneResponse> extends PosRequest<T> {
        protected String id;
        /**
         * Boxed so that null means the caller never set it.
         */
        protected Boolean ad;

        public Boolean isAd() {
            return ad;
        }

        /**
         * Abstract so each subclass can return its own type and keep the chain.
         */
        public abstract PosRequest<T> setAd(Boolean ad);

        public String getId() {
            return id;
        }
    }

    /**
     * No state is captured here; the request builds its item only when executed.
     */
    public GetSignUpStateRequest<com.google.android.apps.pos.model.SignUpState> createGetSignUpStateRequest() {
        return new GetSignUpStateRequest<com.google.android.apps.pos.model.SignUpState>();
    }

    /**
     * Returns a request that can be used to fetch a single Plusone entity.
     * 
     * @param id
     * @return a POS request
     */
    public GetRequest<com.google.android.apps.pos.model.Plusone> createGetRequest(
            String id) {
        // A null id fails here, at creation, instead of later inside execute().
        Preconditions.checkNotNull(id);
        return new GetRequest<com.google.android.apps.pos.model.Plusone>(id);
    }
    
    /**
     * Returns a request that can be used to fetch multiple plusone entities
     * at once.
     * 
     * @param ids the array of ids to fetch.
     * @return a POS request
     */    
    public BatchGetRequest<com.google.android.apps.pos.model.Plusones> createBatchGetRequest(String[] ids) {
        // The array is null-checked here; a null element fails in the GetRequestJson constructor,
        // e.g. {"a", null} throws on the second element.
        Preconditions.checkNotNull(ids);
        GetRequestJson[] reqs = new GetRequestJson[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each entity id is also used as its request id.
            reqs[i] = new GetRequestJson(ids[i]).setRequestId(ids[i]);
        }
        return new BatchGetRequest<com.google.android.apps.pos.model.Plusones>(reqs);
    }
    
    /**
     * Returns a request that can be used to fetch multiple plusone entities
     * at once. A user can provide information about the origin of the call.
     * 
     * @param getRequestJsons the get requests to send.
     * @return a POS request
     */
    public BatchGetRequest<com.google.android.apps.pos.model.Plusones> createBatchGetRequest(GetRequestJson[] getRequestJsons) {
        // The array is kept by reference, not copied, and executeAndParse later writes the global
        // source, container and key into these objects.
        Preconditions.checkNotNull(getRequestJsons);
        return new BatchGetRequest<com.google.android.apps.pos.model.Plusones>(getRequestJsons);
    }

    
    /**
     * Returns a request that can be used to delete a single plusone entity.
     * 
     * @param id
     * @return a POS request
     */
    public DeleteRequest<com.google.android.apps.pos.model.Plusone> createDeleteRequest(
            String id) {
        // A null id fails here, at creation, instead of later inside execute().
        Preconditions.checkNotNull(id);
        return new DeleteRequest<com.google.android.apps.pos.model.Plusone>(id);
    }

    public BatchDeleteRequest<com.google.android.apps.pos.model.Plusones> createBatchDeleteRequest(String[] ids) {
        Preconditions.checkNotNull(ids);
        DeleteRequestJson[] reqs = new DeleteRequestJson[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each entity id is also used as its request id; a null element fails in the
            // DeleteRequestJson constructor.
            reqs[i] = new DeleteRequestJson(ids[i]).setRequestId(ids[i]);
        }
        return new BatchDeleteRequest<com.google.android.apps.pos.model.Plusones>(reqs);
    }

    public BatchDeleteRequest<com.google.android.apps.pos.model.Plusones> createBatchDeleteRequest(
            DeleteRequestJson[] deleteRequestJsons) {
        // The array is kept by reference, and its items are stamped with global values on execute.
        Preconditions.checkNotNull(deleteRequestJsons);
        return new BatchDeleteRequest<com.google.android.apps.pos.model.Plusones>(deleteRequestJsons);
    }

    /**
     * Returns a request that can be used to add a single plusone entity.
     * 
     * @param id id of the plusone to be added
     * @return a POS request
     */
    public InsertRequest<com.google.android.apps.pos.model.Plusone> createInsertRequest(
            String id) {
        Preconditions.checkNotNull(id);
        return new InsertRequest<com.google.android.apps.pos.model.Plusone>(id);
    }
    
    @Deprecated
    public BatchInsertRequest<com.google.android.apps.pos.model.Plusones> createBatchInsertRequest(
            String[] ids) {
        // Unlike the map overload below, the items built here carry no request id.
        Preconditions.checkNotNull(ids);
        InsertRequestJson[] reqs = new InsertRequestJson[ids.length];
        for (int i = 0; i < ids.length; i++) {
            reqs[i] = new InsertRequestJson(ids[i]);
        }
        return new BatchInsertRequest<com.google.android.apps.pos.model.Plusones>(reqs);
    }

    public BatchInsertRequest<com.google.android.apps.pos.model.Plusones> createBatchInsertRequest(
            Map<String, String> newPlusones) {
        Preconditions.checkNotNull(newPlusones);
        // Map keys are entity ids and values are abuse tokens; the array is sized to the map and
        // filled in the map's iteration order.
        InsertRequestJson[] reqs = new InsertRequestJson[newPlusones.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : newPlusones.entrySet()) {
            reqs[i] = new InsertRequestJson(entry.getKey()).setRequestId(entry.getKey());
            String abtk = entry.getValue(); 
            // A null or empty token leaves abtk unset for that entity.
            if (!TextUtils.isEmpty(abtk)) {
                reqs[i].setAbuseToken(abtk);
            }
            i += 1;
        }
        return new BatchInsertRequest<com.google.android.apps.pos.model.Plusones>(reqs);
    }

    public BatchInsertRequest<com.google.android.apps.pos.model.Plusones> createBatchInsertRequest(
            InsertRequestJson[] insertRequestJsons) {
        // The array is kept by reference, and its items are stamped with global values on execute.
        Preconditions.checkNotNull(insertRequestJsons);
        return new BatchInsertRequest<com.google.android.apps.pos.model.Plusones>(insertRequestJsons);
    }

    private BatchResponseItemJson executeAndParseSingleResponseItem(PosRequestJson[] requests)
            throws IOException {
        // Used by the single-entity requests, which always send exactly one item.
        List<BatchResponseItemJson> batchResponseItems = executeAndParse(requests);
        // Zero items or more than one item, e.g. two, are reported as IllegalStateException rather
        // than returned.
        if (batchResponseItems.size() != 1) {
            throw new IllegalStateException("Expected single BatchResponseItem result");
        }
        return batchResponseItems.get(0);
    }

    /**
     * Applies the global source, container and API key to each request item,
     * posts the items as a single batch and parses the response items.
     */
    private List<BatchResponseItemJson> executeAndParse(PosRequestJson[] requests)
            throws IOException {
        // add the globalSource, globalContainer and apiKey
        for (PosRequestJson requestJson : requests) {
            // The global values overwrite whatever each item already holds, e.g. a container set
            // on a caller-built GetRequestJson is replaced when a global container is set; they
            // must be applied before the array is serialized below.
            if (!TextUtils.isEmpty(globalSource)) {
                requestJson.setSource(globalSource);
            }

            if (!TextUtils.isEmpty(globalContainer)) {
                requestJson.setContainer(globalContainer);
            }

            // The items are changed in place, so stamping the same array twice gives the same
            // result.
            if (!TextUtils.isEmpty(apiKey)) {
                requestJson.setKey(apiKey);
            }
        }

        // call the backend & return the result
        HttpRequest posRequest = buildHttpRequest(HttpMethod.POST);
        // The whole array becomes the POST body as one JSON array, one element per item.
        posRequest.setContent(new JsonHttpContent(jsonFactory, requests));
        // execute() sends the request; the parser returned is already positioned on the first
        // token of the reply.
        JsonParser parser = createParserForResponse(posRequest.execute());
        // parseArrayAndClose reads the top-level array into BatchResponseItemJson objects and
        // closes the parser when done.
        @SuppressWarnings("unchecked")
        List<BatchResponseItemJson> result = (List<BatchResponseItemJson>) parser.parseArrayAndClose(
                ArrayList.class, BatchResponseItemJson.class, null);
        return result;
    }

    private HttpRequest buildHttpRequest(HttpMethod method) throws IOException {
        // These entries become query parameters of the server URL; "alt" is always "json".
        Map<String, Object> containerUrlParams = new HashMap<String, Object>();
        containerUrlParams.put("key", apiKey);
        containerUrlParams.put("alt", "json");
        containerUrlParams.put("prettyprint", prettyPrint);
        // Looked up on every request, so tracing can change without rebuilding the client.
        String backendTrace = LogUtil.getLogTagProperty(BACKEND_TRACE, null);
        if (!TextUtils.isEmpty(backendTrace)) {
            containerUrlParams.put("trace", backendTrace);
        }
        GenericUrl url = new GenericUrl(serverUrl);
        url.putAll(containerUrlParams);
        // No content is set here; executeAndParse attaches the body afterwards.
        HttpRequest httpRequest = requestFactory.buildRequest(method, url, null);
        HttpHeaders headers = httpRequest.getHeaders();

        String ua = SDK_USER_AGENT;
        if (applicationName != null) {
            ua = String.format("%s; %s", applicationName, ua);
        }
        // For example, with no application name the header is just "G+ SDK/1.0.0;".
        headers.setUserAgent(ua);

        if (BACKEND_SERVER != null && !BACKEND_SERVER.equals("")) {
            headers.set("X-Google-Backend-Override", BACKEND_SERVER);
        }

        // Cookie headers take precedence; the access token is only used when at least one of the
        // four cookie values is null.
        if (hasPvtCredentials()) {
            headers.set("X-GFE-SSL", "yes");
            headers.set("Cookie", pvtCookie);
            headers.set("OriginToken", pvtOriginToken);
            headers.set("X-Origin", pvtXOrigin);
        } else if (accessToken != null) {
            GoogleCredential credential = new GoogleCredential()
                    .setAccessToken(accessToken);
            // The credential adds an OAuth 2.0 Bearer Authorization header for the token.
            credential.intercept(httpRequest);
        }

        // Runs after all headers are set, so it sees the request's final method and headers.
        methodOverride.intercept(httpRequest);
        return httpRequest;
    }

    /**
     * Advances to the first token so that the caller's parseArrayAndClose starts at the top-level
     * array.
     */
    private JsonParser createParserForResponse(HttpResponse httpResponse) throws IOException {
        JsonParser parser;
        InputStream content = httpResponse.getContent();
        try {
            parser = jsonFactory.createJsonParser(content);
            parser.nextToken();
        } catch (Throwable e) {
            // the stream is only closed here on failure; on success the parser owns it
            if (content != null) {
                // Rethrows the original error after closing, so the caller sees the real failure.
                content.close();
            }
            throw e;
        }
        return parser;
    }

    /**
     * The type parameter named SignUpState shadows the model class name, so the model type is
     * written in full.
     */
    public class GetSignUpStateRequest<SignUpState> extends PosRequest<com.google.android.apps.pos.model.SignUpState> {

        private GetSignUpStateRequest() {
            super();
        }

        @Override
        public com.google.android.apps.pos.model.SignUpState execute() throws IOException,
                PosException, PosAuthorizationException {
            // A fresh item with the default source and nolog set; executeAndParse then adds the
            // global values.
            GetSignUpStateRequestJson config = new GetSignUpStateRequestJson();
            BatchResponseItemJson posResponse = executeAndParseSingleResponseItem(new GetSignUpStateRequestJson[] {
                config
            });
            // JsonHelper turns the single response item into the model object.
            return JsonHelper.toGetSignUpState(posResponse);
        }
    }

    /**
     * The type parameter named Plusone shadows the model class name, so the model type is written
     * in full throughout.
     */
    public class GetRequest<Plusone> extends com.google.android.apps.pos.network.PosClient.PosPlusoneRequest<com.google.android.apps.pos.model.Plusone> {
        private Integer maxPeople;

        private GetRequest(String id) {
            super();
            // Starts at the same default as GetRequestJson so an unchanged request sends
            // max_people 2.
            this.maxPeople = MAX_PEOPLE_DEFAULT;
            this.id = id;
        }

        @Override
        public GetRequest<Plusone> setAd(Boolean ad) {
            this.ad = ad;
            return this;
        }

        public Integer getMaxPeople() {
            return maxPeople;
        }

        /**
         * Passing null here replaces the default with null in the JSON item.
         */
        public GetRequest<Plusone> setMaxPeople(Integer maxPeople) {
            this.maxPeople = maxPeople;
            return this;
        }

        @Override
        public com.google.android.apps.pos.model.Plusone execute() throws IOException, PosException,
                PosAuthorizationException {
            // A new item is built on every execute(), so repeated calls do not share stamped
            // state; the entity id is also the request id.
            GetRequestJson config = new GetRequestJson(id)
                                          .setAd(this.ad)
                                          .setMaxPeople(this.maxPeople)
                                          .setRequestId(id);
            BatchResponseItemJson posResponse = executeAndParseSingleResponseItem(new GetRequestJson[] {
                config
            });
            return JsonHelper.toPlusone(posResponse);
        }
    }

    public class BatchGetRequest<Plusones> extends com.google.android.apps.pos.network.PosClient.PosRequest<com.google.android.apps.pos.model.Plusones> {
        private GetRequestJson[] getRequests;

        /**
         * The array is stored by reference, so later changes to it by the caller show up in
         * execute().
         */
        private BatchGetRequest(GetRequestJson[] getRequests) {
            super();            
            this.getRequests = getRequests;
        }

        @Override
        public com.google.android.apps.pos.model.Plusones execute() throws IOException,
                PosException, PosAuthorizationException {
            // short circuit and return the empty list if needed
            if (getRequests.length == 0) {
                // An empty batch returns an empty result without any network call.
                return new com.google.android.apps.pos.model.Plusones();
            }
            // The whole batch goes out in one POST; JsonHelper converts all response items
            // together.
            List<BatchResponseItemJson> posResponses = executeAndParse(getRequests);
            return JsonHelper.toPlusones(posResponses);
        }
    }

    /**
     * The type parameter named Plusone shadows the model class name, so the model type is written
     * in full.
     */
    public class InsertRequest<Plusone> extends com.google.android.apps.pos.network.PosClient.PosPlusoneRequest<com.google.android.apps.pos.model.Plusone> {
        private Integer adGroupId;
        private Integer creativeId;
        private String abtk;
        private String clickDeltaHex;

        private InsertRequest(String id) {
            super();
            this.id = id;
        }

        @Override
        public InsertRequest<Plusone> setAd(Boolean ad) {
            this.ad = ad;
            return this;
        }

        public String getAbuseToken() {
            return abtk;
        }

        /**
         * Sent as "abtk" in the JSON item.
         */
        public InsertRequest<Plusone> setAbuseToken(String abtk) {
            this.abtk = abtk;
            return this;
        }

        public Integer getAdGroupId() {
            return adGroupId;
        }

        public InsertRequest<Plusone> setAdGroupId(Integer adGroupId) {
            this.adGroupId = adGroupId;
            return this;
        }

        public String getClickDeltaHex() {
            return clickDeltaHex;
        }

        public InsertRequest<Plusone> setClickDeltaHex(String clickDeltaHex) {
            this.clickDeltaHex = clickDeltaHex;
            return this;
        }

        public Integer getCreativeId() {
            return creativeId;
        }

        public InsertRequest<Plusone> setCreativeId(Integer creativeId) {
            this.creativeId = creativeId;
            return this;
        }

        @Override
        public com.google.android.apps.pos.model.Plusone execute() throws IOException, PosException,
                PosAuthorizationException {
            // Every optional field is copied into the new item, including nulls for values that
            // were never set.
            InsertRequestJson config = new InsertRequestJson(id)
                                           .setAd(ad)
                                           .setAbuseToken(abtk)
                                           .setAdGroupId(adGroupId)
                                           .setClickDeltaHex(clickDeltaHex)
                                           .setCreativeId(creativeId)
                                           .setRequestId(id);
            // Exactly one response item is expected; any other count throws IllegalStateException.
            BatchResponseItemJson posResponse = executeAndParseSingleResponseItem(new InsertRequestJson[] {
                config
            });
            return JsonHelper.toPlusone(posResponse);
        }
    }

    public class BatchInsertRequest<Plusones> extends com.google.android.apps.pos.network.PosClient.PosRequest<com.google.android.apps.pos.model.Plusones> {
        private InsertRequestJson[] insertRequests;

        /**
         * The array is stored by reference, so later changes to it by the caller show up in
         * execute().
         */
        private BatchInsertRequest(InsertRequestJson[] insertRequests) {
            super();            
            this.insertRequests = insertRequests;
        }

        @Override
        public com.google.android.apps.pos.model.Plusones execute() throws IOException, PosException,
                PosAuthorizationException {
            // short circuit and return the empty list if needed
            if (insertRequests.length == 0) {
                // An empty batch returns an empty result without any network call.
                return new com.google.android.apps.pos.model.Plusones();
            }
            List<BatchResponseItemJson> posResponses = executeAndParse(insertRequests);
            return JsonHelper.toPlusones(posResponses);
        }
    }

    /**
     * The type parameter named Plusone shadows the model class name, so the model type is written
     * in full.
     */
    public class DeleteRequest<Plusone> extends com.google.android.apps.pos.network.PosClient.PosPlusoneRequest<com.google.android.apps.pos.model.Plusone> {
        private String clickDeltaHex;

        private DeleteRequest(String id) {
            super();
            this.id = id;
        }

        @Override
        public DeleteRequest<Plusone> setAd(Boolean ad) {
            this.ad = ad;
            return this;
        }

        public String getClickDeltaHex() {
            return clickDeltaHex;
        }

        public DeleteRequest<Plusone> setClickDeltaHex(String clickDeltaHex) {
            this.clickDeltaHex = clickDeltaHex;
            return this;
        }

        @Override
        public com.google.android.apps.pos.model.Plusone execute() throws IOException, PosException,
                PosAuthorizationException {
            // The entity id is also the request id; the ad flag and click delta are copied in as
            // they stand.
            DeleteRequestJson config = new DeleteRequestJson(id)
                                           .setAd(ad)
                                           .setClickDeltaHex(clickDeltaHex)
                                           .setRequestId(id);
            // Exactly one response item is expected; any other count throws IllegalStateException.
            BatchResponseItemJson posResponse = executeAndParseSingleResponseItem(new DeleteRequestJson[] {
                config
            });
            return JsonHelper.toPlusone(posResponse);
        }
    }

    public class BatchDeleteRequest<Plusones> extends com.google.android.apps.pos.network.PosClient.PosRequest<com.google.android.apps.pos.model.Plusones> {
        private DeleteRequestJson[] deleteRequests;

        /**
         * The array is stored by reference, so later changes to it by the caller show up in
         * execute().
         */
        private BatchDeleteRequest(DeleteRequestJson[] deleteRequests) {
            super();            
            this.deleteRequests = deleteRequests;
        }

        @Override
        public com.google.android.apps.pos.model.Plusones execute() throws IOException, PosException,
                PosAuthorizationException {
            // short circuit and return the empty list if needed
            if (deleteRequests.length == 0) {
                // An empty batch returns an empty result without any network call.
                return new com.google.android.apps.pos.model.Plusones();
            }
            // The whole batch goes out in one POST; JsonHelper converts all response items
            // together.
            List<BatchResponseItemJson> posResponses = executeAndParse(deleteRequests);
            return JsonHelper.toPlusones(posResponses);
        }
    }    
}
