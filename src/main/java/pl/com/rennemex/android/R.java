package pl.com.rennemex.android;

/**
 * Provides access to resources from library modules.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f100037;

        private string() {}
    }

    public static final class drawable {
        public static int ic_baseline_sensors_24 = 0x7f07008a;

        private drawable() {}
    }
}
