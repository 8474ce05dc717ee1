package com.pelrero.android.utils.events;

/**
 * An event that EventManager hands to its listeners.
 */
public interface IEvent
{
}
