/*
 * Fetches a location token over HTTP and caches it. getOnlineAgcInfo calls doHttp, which turns the
 * TokenRequest into a JSON body, resolves the host for the current region and sends a synchronous
 * request. On success the token and its expiry are stored in AgcCache. Every failure inside doHttp
 * is logged and yields an empty AgcResponse instead of null.
 */
package unnamed;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAgcService {
    private static final String TAG = "OnlineAgcService";

    public final AgcResponse doHttp(TokenRequest tokenRequest) {
        AgcResponse agcResponse = new AgcResponse();
        String requestJson;
        // The request is turned into JSON text and parsed back so that RequestParams can be built
        // from a JSONObject; text that fails to parse returns the empty response.
        requestJson = RequestExecutor.getInstance().toJson(tokenRequest);
        JSONObject bodyJson;
        try {
            bodyJson = new JSONObject(requestJson);
        } catch (JSONException e) {
            Logger.e(TAG, "doHttp, transfer to JSONException failed");
            return agcResponse;
        }

        try {
            // 请求消息体填写key-value键值对
            RequestParams requestParams = new RequestParams.RequestParamsBuilder().fromJson(
                    bodyJson);
            // Each call gets a fresh random trace id, which is sent in the request headers.
            String traceId = UUID.randomUUID().toString();
            String grsBase = GrsManager.getHostAddress(GrsManager.getRegion(),
                    GrsServiceType.LOCATION);
            // Without a host address for the region, the request is never sent.
            if (TextUtils.isEmpty(grsBase)) {
                Logger.e(TAG, "grsHostAddress is null");
                return agcResponse;
            }

            String packageName = ContextHolder.getContext().getPackageName();
            // 请求消息头填写traceId（随机生成UUID)及header包名
            RequestHeaders requestHeaders = new RequestHeaders(traceId).setPackageName(packageName);
            // build SDK request with service name and built header
            HttpRequest request = new HttpRequest.HttpRequestBuilder(
                    "/location/v1/getToken").setHost(grsBase)
                    .setHeaders(requestHeaders).setBody(requestParams).build();
            // create HTTP Client.
            HttpClient httpClient = new HttpClient(false);
            // send the request synchronously and parse the response
            agcResponse = httpClient.execute(request).parseAs(AgcResponse.class);
            Logger.i(TAG, "doHttp, response code is " + agcResponse.getApiCode());
            return agcResponse;
        } catch (OnFailureException exception) {
            // Failure and error exceptions carry a code that is logged; any other exception is
            // swallowed with a generic message, and the default response is returned.
            Logger.e(TAG, "doHttp, OnFailureException: code is " + exception.getCode()
                    + ", msg is " + exception.getMessage());
        } catch (OnErrorException exception) {
            Logger.e(TAG, "doHttp, OnErrorException: code is " + exception.getCode()
                    + ", msg is " + exception.getErrorMessage());
        } catch (Exception exception) {
            Logger.e(TAG, "unknown exception");
        }
        return agcResponse;
    }

    /**
     * Returns null whenever the response is not a success, which includes every failure path of
     * doHttp, so callers must check for null; only successful results reach the cache.
     */
    public OnlineAgcInfo getOnlineAgcInfo(TokenRequest tokenRequest) {
        Logger.i(TAG, "getOnlineAgcInfo");
        AgcResponse agcResponse = doHttp(tokenRequest);
        if (agcResponse.isSuccess()) {
            Logger.i(TAG, "getOnlineAgcInfo success,save to cache");
            // 保存
            OnlineAgcInfo onlineAgcInfo = new OnlineAgcInfo();
            onlineAgcInfo.setToken(agcResponse.getToken());
            onlineAgcInfo.setExpireTime(agcResponse.getExpireTime());
            AgcCache.getInstance().save(onlineAgcInfo);
            return onlineAgcInfo;
        } else {
            return null;
        }
    }
}
