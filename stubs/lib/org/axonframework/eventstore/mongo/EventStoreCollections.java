// Stand-in for Axon's org.axonframework.eventstore.mongo.EventStoreCollections, not served by any
// registry (no published axon-mongo holds it); written from this app's callers, which use no members.
package org.axonframework.eventstore.mongo;

public interface EventStoreCollections {
}
