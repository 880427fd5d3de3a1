/*
 * A closed set of outcomes for one DoH provider query; every outcome records its provider, and the
 * subclass says which case occurred: filtered addresses, unfiltered ones, none, an exception, or
 * no query.
 */
package com.alravo.core.utils;

/** What one DoH provider answered. */
abstract class ProviderResult {
    final CachingFallbackDns$DoHProvider provider;

    ProviderResult(CachingFallbackDns$DoHProvider provider) {
        this.provider = provider;
    }
}

/** Usable addresses remained after filtering. */
final class SuccessResult extends ProviderResult {
    final ResolveResult result;

    SuccessResult(CachingFallbackDns$DoHProvider provider, ResolveResult result) {
        super(provider);
        this.result = result;
    }
}

/** Only filtered-out addresses came back; kept unfiltered. */
final class PartialResult extends ProviderResult {
    final ResolveResult result;

    PartialResult(CachingFallbackDns$DoHProvider provider, ResolveResult result) {
        super(provider);
        this.result = result;
    }
}

/**
 * Carries only the provider, with no addresses and no error.
 */
final class EmptyResult extends ProviderResult {
    EmptyResult(CachingFallbackDns$DoHProvider provider) {
        super(provider);
    }
}

/**
 * Pairs the provider with the Exception held in error.
 */
final class ErrorResult extends ProviderResult {
    final Exception error;

    ErrorResult(CachingFallbackDns$DoHProvider provider, Exception error) {
        super(provider);
        this.error = error;
    }
}

/** Not asked, because another provider had already succeeded. */
final class CancelledResult extends ProviderResult {
    CancelledResult(CachingFallbackDns$DoHProvider provider) {
        super(provider);
    }
}
