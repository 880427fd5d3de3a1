package unnamed;

import java.io.IOException;

public interface ByteReader {
    /**
     * Failures surface as IOExceptions, such as media3's DataSourceException subclasses.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
