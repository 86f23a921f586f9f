/*
 * Carries no data; its type alone marks the sharing-close notification.
 */
package com.longtailvideo.jwplayer.events;

public class SharingCloseEvent {
}
