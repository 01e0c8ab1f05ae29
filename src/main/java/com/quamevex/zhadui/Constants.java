package com.quamevex.zhadui;

/** App settings: server addresses (shipped pointing at this machine) and storage keys. */
public class Constants {

    public static class StaticParams {
        /** Base URL of the API server. */
        public static final String BASE_URL = "http://127.0.0.1:18080/";
        /** User agreement page on the API server. */
        public static final String PROTOCOL_URL = BASE_URL + "protocol.html";
        /**
         * Object storage endpoint, bucket and the public URL of uploaded files (key appended). The
         * endpoint is a host name, the bucket's own domain: the OSS SDK sends to an IP endpoint only
         * with a Host header (ClientConfiguration.ipWithHeader) that the app does not set.
         */
        public static final String endpoint = "http://localhost:18081";
        public static final String bucketName = "zhadui";
        /**
         * The public URL of a file is this prefix plus its key, so the bucket is a path segment
         * and the trailing slash must stay. The port is the same as the endpoint's.
         */
        public static final String imgUrl = "http://127.0.0.1:18081/" + bucketName + "/";

        /** SPUtil keys. */
        public static final String COMMON_INFO_TAG = "common_info_tag";
        /**
         * Values under these keys are written by SPUtil.put, so each must be Serializable.
         */
        public static final String COMMON_INFO_TIME = "common_info_time";
        public static final String COMMON_INFO_HOT = "common_info_hot";
        public static final String SEARCH_LIST = "search_list";

        public static String getImgUrl() {
            return imgUrl;
        }

        public static String getCOMMON_INFO_TAG() {
            return COMMON_INFO_TAG;
        }

        public static String getCOMMON_INFO_TIME() {
            return COMMON_INFO_TIME;
        }
    }
}
