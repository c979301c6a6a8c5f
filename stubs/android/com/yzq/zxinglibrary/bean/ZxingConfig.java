package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Stand-in for the zxing Android library's (com.yzq.zxinglibrary, which no registry here serves)
 * scanner settings: only the member that the app sets. The scanner's stand-in reads none.
 */
public class ZxingConfig implements Serializable {

    private boolean fullScreenScan = true;

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
