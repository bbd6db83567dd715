/*
 * Stand-in for the maker's com.serotonin messaging type of the same name, which no registry
 * serves: only the members that this project calls.
 */
package com.serotonin.messaging;

/**
 * Pairs a request with its response: the two keys are equal.
 */
public interface WaitingRoomKey {
}
