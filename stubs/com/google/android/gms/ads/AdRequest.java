// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: it holds the
// test devices and the network extras that a Builder collects.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {

    private final List<String> testDevices = new ArrayList<String>();
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<Class<?>, Bundle>();

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {

        private final AdRequest request = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            request.testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            request.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        /**
         * Returns the same object on every call, so later Builder calls change a request already
         * built, unlike the SDK, whose build() makes a new AdRequest.
         */
        public AdRequest build() {
            return request;
        }
    }
}
