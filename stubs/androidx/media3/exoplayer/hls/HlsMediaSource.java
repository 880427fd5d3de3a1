/*
 * Factory hands every HLS item to a ProgressiveMediaSource whose data source is
 * PlaylistDataSource. open loads the playlist, and read streams the segments one after another
 * through the same upstream source. When the list runs out on a live playlist, read sleeps half
 * the target duration (at least 100 ms) and reloads it. Unlike media3's own HlsMediaSource,
 * createMediaSource here returns a ProgressiveMediaSource, so there is no switching between
 * variants and the stream has no known length.
 */
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.TsExtractor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for media3's HLS module (media3-exoplayer-hls, not served), which DefaultMediaSourceFactory
 * loads by name for .m3u8 URLs. Plays the first variant's media playlist as one progressive stream:
 * its segments (packed audio or transport stream) are read one after another, and a live playlist
 * is loaded again as it slides, until an #EXT-X-ENDLIST.
 */
public final class HlsMediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory implements MediaSource.Factory {
        private final ProgressiveMediaSource.Factory progressive;

        public Factory(DataSource.Factory dataSourceFactory) {
            // The segments' own extractors (as HLS picks them by segment type), so that no other
            // extractor's sniffing waits on a live stream for more bytes than it has.
            progressive = new ProgressiveMediaSource.Factory(() -> new PlaylistDataSource(dataSourceFactory.createDataSource()),
                    () -> new Extractor[]{new AdtsExtractor(), new TsExtractor()});
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            progressive.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            progressive.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[]{C.CONTENT_TYPE_HLS};
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return progressive.createMediaSource(mediaItem);
        }
    }

    /** The segments of a media playlist as one stream. */
    private static final class PlaylistDataSource implements DataSource {
        private final DataSource upstream;
        private Uri playlistUri;
        private final List<Uri> segments = new ArrayList<>();
        private long firstSequence;
        private long nextSequence = -1;
        private long targetMs;
        private boolean ended;
        private boolean segmentOpen;

        PlaylistDataSource(DataSource upstream) {
            this.upstream = upstream;
        }

        @Override
        public void addTransferListener(TransferListener listener) {
            upstream.addTransferListener(listener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            playlistUri = dataSpec.uri;
            loadPlaylist();
            return C.LENGTH_UNSET;
        }

        private void loadPlaylist() throws IOException {
            String[] lines = fetch(playlistUri).split("\n");
            segments.clear();
            for (String raw : lines) {
                String line = raw.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    // A master playlist: the first variant's URI follows on the next line.
                    for (String next : lines) {
                        if (!next.trim().isEmpty() && !next.startsWith("#")) {
                            playlistUri = resolve(next.trim());
                            loadPlaylist();
                            return;
                        }
                    }
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                    firstSequence = Long.parseLong(line.substring(22));
                } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                    targetMs = Long.parseLong(line.substring(22)) * 1000L;
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    // Tags such as #EXTINF and #EXT-X-KEY are skipped, so segment bytes are passed
                    // on as fetched, whereas media3 decrypts AES-128 segments.
                    segments.add(resolve(line));
                }
            }
            if (nextSequence < firstSequence) {
                nextSequence = firstSequence;
            }
        }

        private Uri resolve(String reference) {
            return Uri.parse(java.net.URI.create(playlistUri.toString()).resolve(reference).toString());
        }

        private String fetch(Uri uri) throws IOException {
            try {
                upstream.open(new DataSpec(uri));
                return new String(DataSourceUtil.readToEnd(upstream), StandardCharsets.UTF_8);
            } finally {
                upstream.close();
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            while (true) {
                if (!segmentOpen) {
                    int index = (int) (nextSequence - firstSequence);
                    if (index >= segments.size()) {
                        if (ended) {
                            return C.RESULT_END_OF_INPUT;
                        }
                        try {
                            Thread.sleep(Math.max(targetMs / 2, 100L));
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                        loadPlaylist();
                        continue;
                    }
                    upstream.open(new DataSpec(segments.get(index)));
                    segmentOpen = true;
                }
                int read = upstream.read(buffer, offset, length);
                if (read != C.RESULT_END_OF_INPUT) {
                    return read;
                }
                upstream.close();
                segmentOpen = false;
                nextSequence++;
            }
        }

        @Override
        public Uri getUri() {
            return playlistUri;
        }

        @Override
        public void close() throws IOException {
            if (segmentOpen) {
                segmentOpen = false;
                upstream.close();
            }
        }
    }
}
