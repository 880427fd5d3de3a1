/*
 * Resolves host names for OkHttp: an answer comes from a time-limited cache, else from the
 * configured primary resolver, else from all configured DNS-over-HTTPS providers queried in
 * parallel in the format the config picks, and as a last step from a second cache that keeps each
 * stored answer with no expiry check. Answers are screened by filterPublicAddresses, and
 * unscreened answers are used only when fallbackEnabled is set. cacheResult writes both caches
 * together, so every answer lookup caches also becomes the last-resort answer for that host. The
 * worker pool and HTTP client are built lazily on first use.
 */
package com.alravo.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * A fallback DNS resolver that first attempts to use the primary DNS resolver (the main lookup method).
 * If that fails, it asynchronously queries multiple public DoH servers in parallel and caches the result.
 */
public final class CachingFallbackDnsResolver implements Dns {

    public final DnsConfig config;
    /**
     * Answers keyed by host with an absolute expiry in epoch milliseconds; an expired entry is
     * removed on the next lookup of that host.
     */
    public final ConcurrentHashMap<CacheKey, CacheEntry> cache;
    /**
     * Last cached answer per host with the time it was stored; lookup reads it only after the
     * primary resolver and every provider fail, and never checks that time.
     */
    public final ConcurrentHashMap<CacheKey, FallbackEntry> fallbackCache;
    /**
     * Worker pool for provider queries, created from DohExecutorFactory on the first getValue;
     * Kotlin's default lazy runs the initializer once even under concurrent access.
     */
    public final Lazy executor;
    /**
     * OkHttp client for DoH requests, built on first use by a factory that is given this resolver.
     */
    public final Lazy dohClient;

    public static final MediaType dnsMessageMediaType;

    static {
        MediaType mediaType = null;
        try {
            mediaType = MediaType.get("application/dns-message");
        } catch (IllegalArgumentException ex) {
            // an unparsable media type leaves the field null
        }
        dnsMessageMediaType = mediaType;
    }

    /**
     * Both caches start empty; neither the pool nor the client exists until a provider query needs
     * it.
     */
    public CachingFallbackDnsResolver(DnsConfig config) {
        this.config = config;
        this.cache = new ConcurrentHashMap<>();
        this.fallbackCache = new ConcurrentHashMap<>();
        this.executor = LazyKt.lazy(DohExecutorFactory.INSTANCE);
        this.dohClient = LazyKt.lazy(new DohClientFactory(this));
    }

    /**
     * Resolves a host through the provider's JSON API and collects the A and AAAA answers.
     */
    public final ResolveResult queryJson(String host, CachingFallbackDns$DoHProvider provider) throws Exception {
        // Only type=A is requested, but AAAA records found in the answer are still accepted below.
        String requestUrl = provider.getJsonUrl() + "?name=" + host + "&type=A";
        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        builder.header("Accept", "application/dns-json");
        // Smallest TTL among accepted records; it stays null when no record is accepted.
        Long minTtl = null;
        builder.method("GET", null);
        Request request = builder.build();
        OkHttpClient client = (OkHttpClient) this.dohClient.getValue();
        Response response = client.newCall(request).execute();
        // A non-2xx status closes the response before throwing, so its connection is released.
        if (!response.isSuccessful()) {
            response.close();
            throw new Exception("DoH JSON request failed: " + response.code());
        }
        ResponseBody body = response.body();
        String json;
        if (body != null) {
            json = body.string();
        } else {
            json = null;
        }
        if (json == null) {
            throw new Exception("Empty response");
        }
        ArrayList addresses = new ArrayList();
        // 32 = Pattern.DOTALL
        Pattern answerPattern = Pattern.compile("\"Answer\"\\s*:\\s*\\[(.*?)]", 32);
        MatchResult answerMatch = new Regex(answerPattern).find(json, 0);
        if (answerMatch != null) {
            String answers = answerMatch.getGroupValues().get(1);
            if (answers != null) {
                // A match needs type, TTL and data in that order; a record like
                // {"type":1,"TTL":300,"data":"..."} yields groups 1, 300 and the data text.
                Regex recordRegex = new Regex("\"type\"\\s*:\\s*(\\d+).*?\"TTL\"\\s*:\\s*(\\d+).*?\"data\"\\s*:\\s*\"([^\"]+)\"");
                if (answers.length() < 0) {
                    throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + answers.length());
                }
                Iterator<MatchResult> recordIt = recordRegex.findAll(answers, 0).iterator();
                while (recordIt.hasNext()) {
                    MatchResult record = recordIt.next();
                    // Records whose type or TTL is not a number are skipped.
                    Integer recordType = StringsKt.toIntOrNull(record.getGroupValues().get(1));
                    if (recordType != null) {
                        int typeValue = recordType;
                        Long recordTtl = StringsKt.toLongOrNull(record.getGroupValues().get(2));
                        if (recordTtl != null) {
                            long ttlValue = recordTtl;
                            String data = record.getGroupValues().get(3);
                            // only A (1) and AAAA (28) records carry addresses
                            if (typeValue != 1 && typeValue != 28) {
                                continue;
                            }
                            try {
                                InetAddress address = InetAddress.getByName(data);
                                addresses.add(address);
                                // The first accepted record seeds minTtl; TTLs 300 then 60 leave
                                // it at 60.
                                if (minTtl != null) {
                                    minTtl = Math.min(minTtl.longValue(), ttlValue);
                                    continue;
                                }
                                minTtl = recordTtl;
                            } catch (Exception ignored) {
                                // unparsable record data is skipped
                            }
                        }
                    }
                }
                return new ResolveResult(addresses, minTtl);
            }
        }
        // With no Answer array the result is an empty list with no TTL, which queryProvider turns
        // into EmptyResult.
        return new ResolveResult(CollectionsKt.emptyList(), null);
    }

    /**
     * Resolves a host by posting a DNS wire-format query to the provider and parsing the A and AAAA answers.
     */
    public final ResolveResult queryWire(String host, CachingFallbackDns$DoHProvider provider) throws Exception {
        CachingFallbackDns$RecordType queryType = CachingFallbackDns$RecordType.A;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        // header: id, flags (recursion desired), one question, no other records
        out.writeShort((int) (Math.random() * 65535.0));
        out.writeShort(256);
        out.writeShort(1);
        int answerIndex = 0;
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        // Each label is written as a length byte then its characters, so "a.bc" becomes
        // 1,'a',2,'b','c' before the 0 terminator; writeBytes keeps only the low byte of each
        // char.
        for (String label : StringsKt.split(host, new String[]{"."}, false, 0)) {
            out.writeByte(label.length());
            out.writeBytes(label);
        }
        out.writeByte(0);
        // Question type A, then class 1 (IN).
        out.writeShort(queryType.getValue());
        out.writeShort(1);
        byte[] query = byteStream.toByteArray();
        Request.Builder builder = new Request.Builder();
        builder.url(provider.getWireUrl());
        builder.header("Accept", "application/dns-message");
        builder.header("Content-Type", "application/dns-message");
        MediaType mediaType = dnsMessageMediaType;
        int length = query.length;
        // Checks offset 0 and the count against the array size before the body is built from the
        // whole array.
        Util.checkOffsetAndCount(query.length, 0L, length);
        builder.method("POST", RequestBody.create(query, mediaType, 0, length));
        Request request = builder.build();
        OkHttpClient client = (OkHttpClient) this.dohClient.getValue();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new Exception("DoH wire request failed: " + response.code());
        }
        ResponseBody body = response.body();
        Long minTtl = null;
        byte[] reply;
        if (body != null) {
            reply = body.bytes();
        } else {
            reply = null;
        }
        if (reply == null) {
            throw new Exception("Empty response");
        }
        ByteBuffer buffer = ByteBuffer.wrap(reply);
        ArrayList addresses = new ArrayList();
        // skip the 12-byte header and the question name
        buffer.position(12);
        // A zero byte ends an uncompressed name; a byte with both top bits set starts a two-byte
        // compression pointer, so one more byte is consumed and the name ends there.
        while (buffer.hasRemaining()) {
            byte labelByte = buffer.get();
            int labelLength = labelByte & 0xff;
            if (labelLength == 0) {
                break;
            }
            if ((labelByte & 0xc0) == 192) {
                buffer.get();
                break;
            }
            buffer.position(buffer.position() + labelLength);
        }
        // question type and class
        buffer.getShort();
        buffer.getShort();
        // The answer count is the big-endian 16-bit header field at bytes 6 and 7; bytes 0x00,0x02
        // give 2.
        int answerCountHigh = (reply[6] & 0xff) << 8;
        int answerCount = reply[7] & 0xff | answerCountHigh;
        for (; answerIndex < answerCount; answerIndex++) {
            // An answer is parsed only while at least 12 bytes remain; otherwise the iteration
            // passes without reading.
            if (buffer.remaining() >= 12) {
                while (buffer.hasRemaining()) {
                    byte labelByte = buffer.get();
                    int labelLength = labelByte & 0xff;
                    if (labelLength == 0) {
                        break;
                    }
                    if ((labelByte & 0xc0) == 192) {
                        buffer.get();
                        break;
                    }
                    buffer.position(buffer.position() + labelLength);
                }
                // After the name come type, class (ignored), a 32-bit TTL and the data length,
                // with the 16-bit fields masked to unsigned.
                int recordType = buffer.getShort() & 0xffff;
                buffer.getShort();
                long recordTtl = buffer.getInt();
                int dataLength = 0xffff & buffer.getShort();
                // Only A with 4 data bytes and AAAA with 16 are decoded; other records have their
                // data skipped when enough bytes remain.
                if (recordType == CachingFallbackDns$RecordType.A.getValue() && dataLength == 4) {
                    byte[] raw = new byte[4];
                    buffer.get(raw);
                    InetAddress address = InetAddress.getByAddress(raw);
                    addresses.add(address);
                    if (minTtl != null) {
                        minTtl = Math.min(minTtl.longValue(), recordTtl);
                        continue;
                    }
                    minTtl = recordTtl;
                } else {
                    if (recordType == CachingFallbackDns$RecordType.AAAA.getValue() && dataLength == 16) {
                        byte[] raw = new byte[16];
                        buffer.get(raw);
                        InetAddress address = InetAddress.getByAddress(raw);
                        addresses.add(address);
                        if (minTtl != null) {
                            minTtl = Math.min(minTtl.longValue(), recordTtl);
                            continue;
                        }
                        minTtl = recordTtl;
                        continue;
                    }
                    if (buffer.remaining() >= dataLength) {
                        buffer.position(buffer.position() + dataLength);
                    }
                }
            }
        }
        // minTtl is the smallest TTL among decoded addresses, or null if none were decoded.
        return new ResolveResult(addresses, minTtl);
    }

    /**
     * Attempts to resolve a host first with the primary DNS, then with multiple DoH servers if needed.
     */
    @Override
    public final List<InetAddress> lookup(String host) throws UnknownHostException {
        host.getClass();
        CacheKey key = new CacheKey(host);

        List cachedResultPrimary = null;
        CacheEntry cachedDirectEntry = this.cache.get(key);
        if (cachedDirectEntry != null) {
            // An entry counts only strictly before expiresAt; a stale one is removed so the steps
            // below resolve the host again.
            if (System.currentTimeMillis() < cachedDirectEntry.expiresAt) {
                cachedResultPrimary = cachedDirectEntry.addresses;
            } else {
                this.cache.remove(key);
                cachedResultPrimary = null;
            }
        }

        if (cachedResultPrimary != null) {
            "Cache hit for ".concat(host);
            return (List<InetAddress>) cachedResultPrimary;
        }

        DnsConfig dnsConfig = this.config;
        try {
            // Exceptions other than UnknownHostException from the primary resolver are not caught
            // and leave lookup.
            List directLookupResult = dnsConfig.primary.lookup(host);
            directLookupResult.getClass();

            ArrayList filteredAddresses = filterPublicAddresses((List<InetAddress>) directLookupResult, host);
            // Screened addresses are cached for defaultTtl, since the Dns interface returns no
            // TTL.
            if (!filteredAddresses.isEmpty()) {
                cacheResult(host, filteredAddresses, this.config.defaultTtl);
                return filteredAddresses;
            }

            boolean isEmptyOriginal = directLookupResult.isEmpty();
            DnsConfig nestedConfig = this.config;
            // If screening removed every address, the unscreened list is used only when
            // fallbackEnabled is set; otherwise, as with an empty list, the DoH providers are
            // asked.
            if (!isEmptyOriginal && nestedConfig.fallbackEnabled) {
                cacheResult(host, directLookupResult, nestedConfig.defaultTtl);
                return directLookupResult;
            }
        } catch (UnknownHostException ex) {
            // the primary resolver failed: the DoH providers are asked next
        }

        // Null means no provider gave a usable answer within the polling window.
        List dohResult = queryAllProviders(host);
        if (dohResult != null) {
            return dohResult;
        }

        CacheKey fallbackKey = new CacheKey(host);
        // The last-resort answer comes from any earlier cacheResult for this host, however old.
        FallbackEntry fallbackEntry = this.fallbackCache.get(fallbackKey);
        List<InetAddress> noFallbackResolved = fallbackEntry != null ? fallbackEntry.addresses : null;

        if (noFallbackResolved == null) {
            throw new UnknownHostException(
                    "Failed to resolve " + host + " using primary DNS and all DoH providers"
            );
        }

        return noFallbackResolved;
    }

    /**
     * Queries a single DoH provider asynchronously. Returns a typed result.
     */
    public static ProviderResult queryProvider(AtomicBoolean shouldStop,
                                               CachingFallbackDns$DoHProvider dohProvider,
                                               CachingFallbackDnsResolver self,
                                               String mainHost) {
        shouldStop.getClass();
        dohProvider.getClass();
        self.getClass();
        mainHost.getClass();

        // A task that starts after another provider has succeeded returns at once with no network
        // request.
        if (shouldStop.get()) {
            return new CancelledResult(dohProvider);
        }

        try {
            ResolveResult resolveResult;
            // The configured format picks a JSON or a wire-format query.
            switch (self.config.format) {
                case JSON:
                    resolveResult = self.queryJson(mainHost, dohProvider);
                    break;
                case WIRE:
                    resolveResult = self.queryWire(mainHost, dohProvider);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            // Outcomes are SuccessResult for any screened address, PartialResult when only
            // unscreened addresses exist, EmptyResult for none, and ErrorResult for any thrown
            // exception.
            ArrayList filteredAddresses = self.filterPublicAddresses(resolveResult.addresses, mainHost);
            if (!filteredAddresses.isEmpty()) {
                return new SuccessResult(dohProvider,
                        new ResolveResult(filteredAddresses, resolveResult.ttl));
            }

            if (!resolveResult.addresses.isEmpty()) {
                return new PartialResult(dohProvider,
                        new ResolveResult(resolveResult.addresses, resolveResult.ttl));
            }

            return new EmptyResult(dohProvider);

        } catch (Exception ex) {
            return new ErrorResult(dohProvider, ex);
        }
    }

    /**
     * Queries all configured DoH providers in parallel, returning on first valid result.
     */
    public final List queryAllProviders(String host) {
        Object execObj = this.executor.getValue();
        execObj.getClass();
        ExecutorService execService = (ExecutorService) execObj;

        // Each provider's query runs on the pool, and poll hands back results in completion order,
        // not submission order.
        ExecutorCompletionService completionService = new ExecutorCompletionService(execService);
        // Shared by every task and set on the first success, so tasks not yet started return
        // CancelledResult.
        AtomicBoolean abortFlag = new AtomicBoolean(false);

        Iterable providersList = this.config.providers;
        // The initial capacity is the provider count, or 10 if providers is not a Collection.
        int psSize = CollectionsKt.collectionSizeOrDefault(providersList, 10);

        ArrayList futureList = new ArrayList(psSize);
        Iterator psIt = providersList.iterator();
        while (psIt.hasNext()) {
            CachingFallbackDns$DoHProvider provider = (CachingFallbackDns$DoHProvider) psIt.next();
            futureList.add(completionService.submit(() -> {
                return queryProvider(abortFlag, provider, this, host);
            }));
        }

        ResolveResult bestPartial = null;
        try {
            int totalTasks = futureList.size();
            // Each iteration waits up to timeoutSeconds for the next finished task, so 3 providers
            // at 5 s can wait 15 s in all; a null poll still uses up one iteration.
            for (int i = 0; i < totalTasks; i++) {
                Future completedFuture = completionService.poll(this.config.timeoutSeconds, TimeUnit.SECONDS);
                if (completedFuture != null) {
                    ProviderResult pResult = (ProviderResult) completedFuture.get();
                    // The first SuccessResult wins: its TTL, or defaultTtl when absent, goes to
                    // cacheResult and its addresses are returned.
                    if (pResult instanceof SuccessResult) {
                        abortFlag.set(true);
                        List finalAddresses = ((SuccessResult) pResult).result.addresses;
                        Long ttl = ((SuccessResult) pResult).result.ttl;
                        long finalTtl = (ttl != null) ? ttl : this.config.defaultTtl;
                        cacheResult(host, finalAddresses, finalTtl);
                        return ((SuccessResult) pResult).result.addresses;
                    } else if (pResult instanceof PartialResult) {
                        // Only the first PartialResult to complete is kept; error, empty and
                        // cancelled results are ignored.
                        if (bestPartial == null) {
                            bestPartial = ((PartialResult) pResult).result;
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            // interruption and execution failures propagate unchanged
            throw sneakyThrow(ex);
        } finally {
            // Runs on every exit, including the early return, and interrupts tasks still in
            // flight.
            Iterator cancelIt = futureList.iterator();
            while (cancelIt.hasNext()) {
                Future future = (Future) cancelIt.next();
                future.cancel(true);
            }
        }

        DnsConfig configRef = this.config;
        // Unscreened partial answers are cached and returned only when fallbackEnabled is set.
        if (configRef.fallbackEnabled && bestPartial != null) {
            List partialAddresses = bestPartial.addresses;
            Long ttl = bestPartial.ttl;
            long finalTtl = (ttl != null) ? ttl : configRef.defaultTtl;
            cacheResult(host, partialAddresses, finalTtl);
            return bestPartial.addresses;
        }

        return null;
    }

    /**
     * Caches resolved addresses with a specific TTL, and stores long-term fallback.
     */
    public final void cacheResult(String host,
                                  List<InetAddress> addresses,
                                  long ttlSeconds) {
        CacheKey key = new CacheKey(host);
        // Expiry in epoch milliseconds; ttlSeconds 300 stores now + 300000.
        long expiry = System.currentTimeMillis() + ttlSeconds * 1000L;
        this.cache.put(key, new CacheEntry(addresses, expiry));
        // The fallback copy is overwritten on every call and records the write time.
        this.fallbackCache.put(key, new FallbackEntry(addresses, System.currentTimeMillis()));
    }

    /**
     * Filters out unusable or conflicting addresses: unspecified, loopback, broadcast,
     * 0.0.0.x and the addresses listed in the config.
     */
    public final ArrayList filterPublicAddresses(List<InetAddress> input, String host) {
        ArrayList filtered = new ArrayList();
        for (Object element : input) {
            InetAddress addr = (InetAddress) element;

            boolean conflict;
            byte[] bytes = addr.getAddress();
            // IPv4 rejects all-zero, 127.x.x.x, all-255, any 0.0.0.x and any address whose
            // getHostAddress text is in privateAddresses.
            if (addr instanceof Inet4Address) {
                bytes.getClass();
                int counter = 0;
                scanIpv4:
                for (byte b : bytes) {
                    if (b != 0) {
                        counter = 1;
                        break scanIpv4;
                    }
                }
                // Comparing the signed byte to 127 works because 127 fits in a byte.
                if (counter == 0 || bytes[0] == 127) {
                    conflict = true;
                } else {
                    bytes.getClass();
                    int nonBroadcast = 0;
                    scanBroadcast:
                    for (byte b : bytes) {
                        // Masking with 0xFF compares as unsigned, since the byte 255 reads as -1
                        // when signed.
                        if ((b & 0xFF) != 255) {
                            nonBroadcast = 1;
                            break scanBroadcast;
                        }
                    }
                    if (nonBroadcast == 0) {
                        conflict = true;
                    } else {
                        if ((bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0)
                                || this.config.privateAddresses.contains(((Inet4Address) addr).getHostAddress())) {
                            conflict = true;
                        } else {
                            conflict = false;
                        }
                    }
                }

            } else if (addr instanceof Inet6Address) {
                // IPv6 rejects :: and ::1; any other address is rejected only if its
                // getHostAddress text is in privateAddresses.
                bytes.getClass();
                int counter = 0;
                scanIpv6:
                for (byte b : bytes) {
                    if (b != 0) {
                        counter = 1;
                        break scanIpv6;
                    }
                }
                if (counter == 0) {
                    conflict = true;
                } else {
                    // condensed holds the first 15 of the 16 bytes; if any of them is non-zero the
                    // address cannot be ::1.
                    List<Byte> condensed;
                    if (15 < bytes.length) {
                        ArrayList newList = new ArrayList(15);
                        condensed = newList;
                        int taken = 0;
                        takePrefix:
                        for (byte b : bytes) {
                            newList.add(Byte.valueOf(b));
                            taken++;
                            if (taken == 15) {
                                break takePrefix;
                            }
                        }
                    } else {
                        int len = bytes.length;
                        if (len == 0) {
                            condensed = CollectionsKt.emptyList();
                        } else if (len != 1) {
                            ArrayList fullList = new ArrayList(bytes.length);
                            condensed = fullList;
                            for (byte b : bytes) {
                                fullList.add(Byte.valueOf(b));
                            }
                        } else {
                            condensed = CollectionsKt.listOf(bytes[0]);
                        }
                    }
                    boolean hasP = false;
                    scanPrefix:
                    if (!condensed.isEmpty()) {
                        Iterator checkZero = condensed.iterator();
                        while (checkZero.hasNext()) {
                            Number bn = (Number) checkZero.next();
                            if (bn.byteValue() != 0) {
                                hasP = true;
                                break scanPrefix;
                            }
                        }
                    }
                    if (hasP) {
                        conflict = this.config.privateAddresses.contains(((Inet6Address) addr).getHostAddress());
                    } else if (bytes[15] == 1) {
                        conflict = true;
                    } else {
                        conflict = this.config.privateAddresses.contains(((Inet6Address) addr).getHostAddress());
                    }
                }
            } else {
                // Address types other than IPv4 and IPv6 are kept.
                conflict = false;
            }

            if (conflict) {
                addr.getHostAddress();
            }
            if (!conflict) {
                filtered.add(element);
            }
        }
        return filtered;
    }

    /**
     * Rethrows any Throwable, checked or not, without declaring it, through a cast to an inferred
     * type parameter; the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
