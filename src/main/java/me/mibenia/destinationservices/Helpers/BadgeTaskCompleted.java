/*
 * Receives a badge request's JSON string, or null, on completion.
 */
package me.mibenia.destinationservices.Helpers;

public interface BadgeTaskCompleted {
    void onBadgeTaskComplete(String jsonData);
}
