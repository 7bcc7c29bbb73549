// Stand-in for the maker's event library (com.catt.event), not served by any registry: the type
// of an event cause passed to the self-monitoring EventManager.
package com.catt.event.core;

public interface IfEvent {
}
