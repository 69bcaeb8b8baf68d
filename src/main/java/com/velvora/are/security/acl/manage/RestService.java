/*
 * Base for resource handlers that RestServlet calls per HTTP method. Each of get, list, post, put
 * and delete returns 405 unless a subclass overrides it. The protected helpers build HttpResponse
 * objects: validateParam reports required arguments that are absent, error sets a code and
 * message, and ok sets a success code and optional content.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;

public class RestService {

    /**
     * Called for a single-item GET, with an id that RestServlet has already checked is non-empty.
     */
    public HttpResponse<Object> get(String id) throws Exception {
        HttpResponse<Object> r = new HttpResponse<>();
        r.setResponseCode(405);
        return r;
    }


    /**
     * Called for a collection GET, with a WebQuery built from the request.
     */
    public HttpResponse<Object> list(WebQuery reqParam) throws Exception {
        HttpResponse<Object> r = new HttpResponse<>();
        r.setResponseCode(405);
        return r;
    }

    public HttpResponse<Object> post(Json reqParam) throws Exception {
        HttpResponse<Object> r = new HttpResponse<>();
        r.setResponseCode(405);
        return r;
    }

    public HttpResponse<Object> put(String id, Json reqParam) throws Exception {
        HttpResponse<Object> r = new HttpResponse<>();
        r.setResponseCode(405);
        return r;
    }

    public HttpResponse<Object> delete(String id) throws Exception {
        HttpResponse<Object> r = new HttpResponse<>();
        r.setResponseCode(405);
        return r;
    }

    /**
     * Gathers every missing name into one message. For example, with "name" and "code" both absent
     * the message is "One or more arguments missing,[name,code]" with code 400. When nothing is
     * missing, the returned response has neither code nor message set.
     */
    protected HttpResponse<Object> validateParam(Json reqParam, String... notEmptyArgs) {
        final HttpResponse<Object> ret = new HttpResponse<>();
        if (notEmptyArgs == null) {
            return ret;
        }
        StringBuffer sb = new StringBuffer();
        for (String arg : notEmptyArgs) {
            JsonElement e = reqParam.getElement(arg);
            // 类型0为字符串，空字符串也视为缺失
            if (e == null || e.isNull() || (e.getType() == JsonElement.STRING && StringX.isEmpty(e.getString()))) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(arg);
            }
        }
        if (sb.length() > 0) {
            sb.insert(0, "One or more arguments missing,[").append("]");
            ret.setResponseCode(400);
            ret.setResponseMessage(sb.toString());
        }
        return ret;
    }

    /**
     * Here an element counts as missing when it is absent or holds no values;
     * WebQueryElement.isNull is also true for an empty value list.
     */
    protected HttpResponse<Object> validateParam(WebQuery reqParam, String... notEmptyArgs) {
        final HttpResponse<Object> ret = new HttpResponse<>();
        if (notEmptyArgs == null) {
            return ret;
        }
        StringBuffer sb = new StringBuffer();
        for (String arg : notEmptyArgs) {
            WebQueryElement e = reqParam.getElement(arg);
            if (e == null || e.isNull()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(arg);
            }
        }
        if (sb.length() > 0) {
            sb.insert(0, "One or more arguments missing,[").append("]");
            ret.setResponseCode(400);
            ret.setResponseMessage(sb.toString());
        }
        return ret;
    }

    protected HttpResponse<Object> error(int responseCode, String responseMessage, Object body) {
        final HttpResponse<Object> ret = new HttpResponse<>();
        ret.setResponseCode(responseCode);
        ret.setResponseMessage(responseMessage);
        if (body != null) {
            ret.setContent(body);
        }
        return ret;
    }

    protected HttpResponse<Object> error(int responseCode, String responseMessage) {
        return error(responseCode, responseMessage, null);
    }

    /**
     * The body is attached only when non-null, so a caller can pass any code together with an
     * empty result.
     */
    protected HttpResponse<Object> ok(int responseCode, Object body) {
        final HttpResponse<Object> ret = new HttpResponse<>();
        ret.setResponseCode(responseCode);
        if (body != null) {
            ret.setContent(body);
        }
        return ret;
    }

    protected HttpResponse<Object> ok(Object body) {
        // null gives 204 No Content; anything else gives 200. For example, ok(list) with an empty
        // list still yields 200, because only null counts as no content.
        return ok(body == null ? 204 : 200, body);
    }

    protected HttpResponse<Object> ok() {
        final HttpResponse<Object> ret = new HttpResponse<>();
        ret.setResponseCode(204);
        return ret;
    }

}
