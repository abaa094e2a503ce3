/*
 * Sends the device profile to the backend's UPDATE_UUID_MAPPING_URL as a POST. The request carries
 * the common applicationId, vendorId and amUuid parameters plus one parameter per profile entry.
 */
package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.model.Constants;
import com.norrovio.model.UuidMappingProfile;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class BackendGatewayImpl {
    private Context context;

    BackendGatewayImpl(Context context) {
        this.context = context;
    }

    /**
     * Blocking; true when the server took the profile.
     */
    boolean updateUuidMapping(UuidMappingProfile profile) throws IOException {
        AmAppConfig config = new AmAppConfig(context);
        List<Pair> params = AmMonitor.getParams(context, config);
        for (Map.Entry<String, String> entry : profile.toParams().entrySet()) {
            params.add(new Pair(entry.getKey(), entry.getValue()));
        }
        // Blocks on the network, so callers must be off the main thread. Any status but 200 gives
        // false, and an IOException passes to the caller.
        return AmNetUtils.post(new Request(config.getEndpoint(), Constants.UPDATE_UUID_MAPPING_URL, null,
                Request.RequestType.POST, params)).status == 200;
    }
}
