package com.dravelin.com.wzsb;

/**
 * 自动生成的文件。
 */
public final class Manifest
{
    /* This is a pseudo class to fill in defines from the Manifest file */

    public static final class permission {
                    /** Permission required for JPush messages. */
                public static final String JPUSH_MESSAGE = "com.dravelin.com.wzsb.permission.JPUSH_MESSAGE";
            }
}
