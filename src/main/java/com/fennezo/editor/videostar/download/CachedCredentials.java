/*
 * Returns the first cloud key pair. Each key is decoded on first request and kept in a static
 * field of CloudConfig, which other credential readers share.
 */
package com.fennezo.editor.videostar.download;

import com.obnevex.multimedia.utils.Util;

final class CachedCredentials {
    public String getAWSAccessKeyId() {
        if (CloudConfig.cachedAccessKeyId == null) {
            CloudConfig.cachedAccessKeyId = Util.getInstance().decode(CloudConfig.encryptedAccessKeyA);
        }
        return CloudConfig.cachedAccessKeyId;
    }

    public String getAWSSecretKey() {
        if (CloudConfig.cachedSecretKey == null) {
            CloudConfig.cachedSecretKey = Util.getInstance().decode(CloudConfig.encryptedSecretKeyA);
        }
        return CloudConfig.cachedSecretKey;
    }
}
