package unnamed;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

/** Configures Sentry with the app's DSN (BuildConfig.SENTRY_DSN in ObnoLorApplication). */
public final class SentryOptionsConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    @Override
    public void configure(SentryAndroidOptions options) {
        options.setDsn("https://examplePublicKey@o0.ingest.us.sentry.io/0");
    }
}
