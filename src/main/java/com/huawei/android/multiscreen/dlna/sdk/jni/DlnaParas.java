/*
 * Groups the int codes exchanged with the DLNA layer into nested holder classes for product types,
 * log levels, an error code and init modes. The classes hold only constants, so callers pass and
 * compare the values as plain ints.
 */
package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * @className DlnaParas
 * @describe All parameters used to interact with the DLNA server
 */
public final class DlnaParas {
    public final static class DlnaProductTypeEn {
        public final static int DLNA_OTHER_PRODUCT = 0; // nonHuawei products
        public final static int DLNA_HUAWEI_PHONE = 0x00000001;
        public final static int DLNA_HUAWEI_STB = 0x00000002;
        public final static int DLNA_HUAWEI_PAD = 0x00000003;
        public final static int DLNA_HUAWEI_OTHER = 0x00000004;
        /**
         * 0xfffffff has seven hex digits, which gives 268435455, a value apart from the invalid
         * one below.
         */
        public final static int DLNA_PRODUCT_BUTT = 0xfffffff;
        /**
         * 0xffffffff does not fit a positive int, so it is -1 here.
         */
        public final static int DLNA_INVALID_PRODUCT = 0xffffffff;
    }

    public final static class DlnaLogLevelEn {
        public final static int DLNA_LOG_LEVEL_ERROR = 0; // only error level log
        public final static int DLNA_LOG_LEVEL_INFO = 1; // error and info level log
        public final static int DLNA_LOG_LEVEL_TRACE = 2; // all level log
        /**
         * This is -1 as an int; the valid levels run from 0 to 2, and each one includes the levels
         * below it.
         */
        public final static int DLNA_LOG_LEVEL_INVALID = 0xffffffff; // invalid level
    }

    public final static class DLNA_ERROR_TYPE {
        /**
         * Zero means no error.
         */
        public final static int DANA_ERROR_NOERROR = 0;
    }

    public final static class DLNA_INIT_MODE {
        /**
         * Modes 0 to 10 each name one combination of roles to start.
         */
        public final static int DLNA_INIT_MODE_DMS_DMR_DMP = 0;
        public final static int DLNA_INIT_MODE_DMS_DMR = 1;
        public final static int DLNA_INIT_MODE_DMS_DMP = 2;
        public final static int DLNA_INIT_MODE_DMS = 3;
        public final static int DLNA_INIT_MODE_DMP = 4;
        public final static int DLNA_INIT_MODE_DMR = 5;
        public final static int DLNA_INIT_MODE_DMR_DMP = 6;
        public final static int DLNA_INIT_MODE_DMS_DMC = 7;
        public final static int DLNA_INIT_MODE_DMR_DMC = 8;
        public final static int DLNA_INIT_MODE_DMC = 9;
        public final static int DLNA_INIT_MODE_DMS_DMR_DMC = 10;
        /**
         * This is 65535, and the invalid mode below is -1.
         */
        public final static int DLNA_INIT_MODE_BUTT = 0xffff;
        public final static int DLNA_INIT_MODE_INVALID = 0xffffffff;
    }
}
