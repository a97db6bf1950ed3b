package com.drarania.unikit;

public final class R {

    private R() {
    }

    public static final class string {
        public static int sanctions_block_button = 0x7f13024a;
        public static int sanctions_block_message = 0x7f13024b;


        private string() {
        }
    }

}
