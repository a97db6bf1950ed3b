package com.drarania.app.unity;

public final class R {

    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int backup = 0x7f160002;
        public static int network_security_config = 0x7f16000b;
        public static int provider_paths = 0x7f16000c;

    }

    public static final class drawable {
        private drawable() {
        }

        public static int notification_bigpicture = 0x7f0803bb;
        public static int notification_large = 0x7f0803bd;
        public static int notification_small = 0x7f0803bf;
    }
}
