// Stand-in for TaCZ tweaks' Config: its general compatibility settings.
package me.muksc.tacztweaks.config;

public final class Config {
    public static final General GENERAL = new General();

    public static final class General {
        public final Compatibility compatibility = new Compatibility();

        public static final class Compatibility {
            /** Whether bullets also trace ship (Sable sub-level) blocks; off by default. */
            public boolean sableCompat;

            public boolean sableCompat() { return sableCompat; }
        }
    }

    private Config() {}
}
