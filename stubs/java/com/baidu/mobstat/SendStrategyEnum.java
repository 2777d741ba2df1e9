/*
 * Stand-in for the Baidu mobile statistics SDK (analytics), which cannot be had here.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
