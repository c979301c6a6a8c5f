package com.dravelin.com.multiple_status_view;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] MultipleStatusView = {0x7f030079, 0x7f030094, 0x7f030097, 0x7f0300f9, 0x7f030112};
        public static final int MultipleStatusView_contentView = 0x00000000;
        public static final int MultipleStatusView_emptyView = 0x00000001;
        public static final int MultipleStatusView_errorView = 0x00000002;
        public static final int MultipleStatusView_loadingView = 0x00000003;
        public static final int MultipleStatusView_noNetworkView = 0x00000004;

        private styleable() {
        }
    }

    /*
     * A class that keeps style related references for an activity or widget.
     */
    public static final class style {
        public static final int MultipleStatusView = 0x7f0e00b7;
        public static final int MultipleStatusView_Content = 0x7f0e00b8;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0d001e;
        public static final int empty_view_hint = 0x7f0d0029;
        public static final int error_view_hint = 0x7f0d002a;
        public static final int no_network_view_hint = 0x7f0d0047;

        private string() {
        }
    }

    public static final class layout {
        public static final int empty_view = 0x7f0a0056;
        public static final int error_view = 0x7f0a0057;
        public static final int loading_view = 0x7f0a008a;
        public static final int no_network_view = 0x7f0a008b;

        private layout() {
        }
    }

    public static final class id {
        public static final int content_view = 0x7f080081;
        //empty_view
        public static final int empty_retry_view = 0x7f0800b2;
        public static final int empty_view = 0x7f0800b3;
        public static final int empty_view_tv = 0x7f0800b4;
        //error_view
        public static final int error_retry_view = 0x7f0800b9;
        public static final int error_view = 0x7f0800ba;
        public static final int error_view_tv = 0x7f0800bb;
        //loading_view
        public static final int loading_view = 0x7f08015b;
        //no_network_view
        public static final int no_network_retry_view = 0x7f080189;
        public static final int no_network_view = 0x7f08018a;
        public static final int no_network_view_tv = 0x7f08018b;

        private id() {
        }
    }

    public static final class attr {
        public static final int contentView = 0x7f030079;
        public static final int emptyView = 0x7f030094;
        public static final int errorView = 0x7f030097;
        public static final int loadingView = 0x7f0300f9;
        public static final int noNetworkView = 0x7f030112;

        private attr() {
        }
    }
}
