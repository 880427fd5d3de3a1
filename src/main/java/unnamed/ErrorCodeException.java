/*
 * Reorders the arguments for DataSourceException's (cause, reason) constructor; reason is a media3
 * playback error code.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

/** media3's DataSourceException, taking the playback error code first. */
public class ErrorCodeException extends DataSourceException {
    public ErrorCodeException(int reason, Exception cause) {
        super(cause, reason);
    }
}
