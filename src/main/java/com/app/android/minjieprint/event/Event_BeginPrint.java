/*
 * Carries no data; receivers react to the event type alone.
 */
package com.app.android.minjieprint.event;

public class Event_BeginPrint {
}
