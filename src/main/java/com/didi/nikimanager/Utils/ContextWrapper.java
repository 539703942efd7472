/*
 * Builds contexts whose resources resolve in a chosen locale, by copying the current
 * configuration, setting the locale and wrapping the resulting configuration context.
 */
package com.didi.nikimanager.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    /**
     * A context whose resources use the given locale, for attachBaseContext.
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        // The copy leaves the original context's configuration unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // This also changes the process-wide default locale, which affects formatting everywhere,
        // not just this context.
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
