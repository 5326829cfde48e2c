package com.sensetime.sample.common.idcard.quality.mp4utils;

/**
 * Holds the path of the scan's video, which mp4CallBack reports. Nothing in this app records one,
 * so the path stays null unless a recorder sets it.
 */
public class MediaMuxerThread {
    public static String filePath;
}
