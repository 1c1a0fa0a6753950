// Stand-in for Simple Voice Chat's Event: a plugin event, maybe cancellable.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    /** Cancels the event if it can be cancelled; true if it was. */
    boolean cancel();

    boolean isCancelled();
}
