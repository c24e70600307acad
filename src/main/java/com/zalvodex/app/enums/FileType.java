/*
 * Distinguishes the three media kinds the app handles: photo, video and audio.
 */
package com.zalvodex.app.enums;

public enum FileType {

    Photo, Video, Audio,

}
