package unnamed;

public interface ByteReader {
    /**
     * Failures surface as these specific exception types.
     */
    int read(byte[] buffer, int offset, int length) throws SourceReadException, TransferException, BufferReadException, StreamReadException, InputReadException, WrappedException;
}
