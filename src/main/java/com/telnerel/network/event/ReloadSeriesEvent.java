/*
 * Contains no members; its meaning lies entirely in its type.
 */
package com.telnerel.network.event;

public class ReloadSeriesEvent {
}
