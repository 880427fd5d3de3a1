package unnamed;

import com.alravo.core.p2p.SegmentLoaderCallback2;
import com.alravo.core.p2p.Synthesizer;

import java.nio.ByteBuffer;
import java.util.List;

/** Fills a synthesizer's missing middle with the HTTP range data (kind 12). */
public final class InstallRunnable implements Runnable {
    private final List<ByteBuffer> chunks;
    private final Synthesizer synthesizer;
    private final IndexHolder cursor;

    public InstallRunnable(List<ByteBuffer> chunks, Synthesizer synthesizer, IndexHolder cursor, int kind) {
        this.chunks = chunks;
        this.synthesizer = synthesizer;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        SegmentLoaderCallback2.loadRemainBufferByHttp(chunks, synthesizer, cursor);
    }
}
