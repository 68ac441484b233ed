package com.obnozo.trace;

/**
 * One tracked event: when it happened and its JSON text; id is its row once stored.
 */
class Event {
    long id;
    long eventTime;
    String eventData;
}
