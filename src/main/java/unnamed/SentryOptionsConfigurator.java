/*
 * Sets the DSN on Sentry's Android options when Sentry calls configure during initialisation.
 */
package unnamed;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

/** Configures Sentry with the app's DSN (BuildConfig.SENTRY_DSN in ObnoLorApplication). */
public final class SentryOptionsConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    /** The DSN: the system property sentry.dsn, by default the app's own (tests and the launcher point it at 127.0.0.1). */
    public static String dsn() {
        // The property is read on every call, so it must be set before Sentry is initialised to
        // take effect.
        return System.getProperty("sentry.dsn", "https://examplePublicKey@o0.ingest.us.sentry.io/0");
    }

    @Override
    public void configure(SentryAndroidOptions options) {
        options.setDsn(dsn());
    }
}
