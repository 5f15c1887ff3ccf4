package com.telvozo.events;

/**
 * Scroll handling of a swipe pane. The statistics screen creates one when it is set up; it holds
 * nothing and does nothing yet.
 */
public class EventScrollToSwipePane {
}
