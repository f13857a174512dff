package com.caldavan.bluetooth;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020078;
    }
    
    public static final class string {
        public static final int action_settings=0x7f060004;
    }
    
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0000;
        public static final int AppTheme=0x7f0c0002;
    }
}
