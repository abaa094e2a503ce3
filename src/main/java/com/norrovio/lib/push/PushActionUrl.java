/*
 * Handles a URL push by first reporting the action as taken. It then sends a GET to an endpoint
 * derived from the payload's url, with vendor, application and push ids as parameters. The
 * response goes asynchronously to DeepLinkCallback.
 */
package com.norrovio.lib.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.DeepLinkCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushActionUrl implements PushActionHandler {

    @Override
    public boolean validate(Map<String, String> extras) {
        // Accepts every payload without looking at it.
        return true;
    }

    @Override
    public void execute(Context context, Bundle extras) {
        PushCallbackDto callbackDto = new PushCallbackDto(extras);

        AmMonitor.sendGcmActionCallbackAsync(context, callbackDto, PushCallback.ACTION_TAKEN, Event.EventType.PUSH_CALLBACK, null);

        AmAppConfig config = new AmAppConfig(context);
        final List<Pair> params = getDeepLinkParams(config.getVendorId(), config.getApplicationId(), callbackDto.getPushId());
        // The callback above is sent before this try, so it still goes out when the url is
        // malformed or the request fails; those errors are only logged.
        try {
            final Request request = new Request("GET", resolveDeeplinkEndpoint(extras.getString("url"), extras.getString("cid")), params);
            AmNetUtils.asyncGet(request, new DeepLinkCallback(context));
        } catch (Exception e) {
            Log.e("NorroVio", "Error while gathering deepLink", e);
        }
    }

    /**
     * DefaultLocale lint is suppressed because of the %d port format below.
     */
    @SuppressLint("DefaultLocale")
    private String resolveDeeplinkEndpoint(String url, String conKey) throws MalformedURLException {
        URL urlObject = new URL(url);
        // The url's path and query are dropped; only protocol, host and an explicit port remain.
        // getPort is -1 when the url names no port, so a url on port 8443 gives a base ending in
        // ":8443" and one without a port gives none.
        String base = urlObject.getPort() == -1 ?
                String.format("%s://%s", urlObject.getProtocol(), urlObject.getHost()) :
                String.format("%s://%s:%d", urlObject.getProtocol(), urlObject.getHost(), urlObject.getPort());
        // A cid equal to TEST_PUSH_CONV_KEY selects the test endpoint; any other cid, including
        // null, uses the production path.
        String endpoint = "TEST_PUSH_CONV_KEY".equals(conKey) ? "/p/test/deepLink.json" : "/api/push/deepLink.json";
        return base + endpoint;
    }

    private List<Pair> getDeepLinkParams(String vid, String appsid, String pid) {
        List<Pair> result = new ArrayList<Pair>();
        result.add(new Pair("vendorId", vid));
        result.add(new Pair("applicationId", appsid));
        result.add(new Pair("pushId", pid));
        return result;

    }
}
