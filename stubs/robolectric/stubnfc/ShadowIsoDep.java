/*
 * Stand-in of the NFC e-paper label for runs and tests: IsoDep's connection to LabelStandIn.
 * Register with @Config(shadows = {ShadowIsoDep.class, ShadowNfcA.class}) or in
 * robolectric.properties: shadows=stubnfc.ShadowIsoDep,stubnfc.ShadowNfcA
 */
package stubnfc;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowIsoDep extends ShadowBasicTagTechnology {
    @Override
    protected void connect() throws IOException {
        if (!LabelStandIn.present()) throw new IOException("Tag was lost.");
        super.connect();
    }

    @Override
    protected boolean isConnected() {
        return super.isConnected() && LabelStandIn.present();
    }

    /**
     * Ignores the timeout, unlike IsoDep, where it bounds how long transceive waits for an answer.
     */
    @Implementation
    protected void setTimeout(int timeout) {
    }

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return LabelStandIn.transceive(super.isConnected(), data);
    }
}
