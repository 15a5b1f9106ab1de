/*
 * Decodes the second key pair on every call and keeps no cache, unlike the readers of the first
 * pair.
 */
package com.fennezo.editor.videostar.download;

import com.obnevex.multimedia.utils.Util;

final class DirectCredentials {
    public String getAWSAccessKeyId() {
        return Util.getInstance().decode(CloudConfig.encryptedAccessKeyB);
    }

    public String getAWSSecretKey() {
        return Util.getInstance().decode(CloudConfig.encryptedSecretKeyB);
    }
}
